/*
 * Stand-in for the media library's player builder: the settings an AudioPlayer is made from.
 */
package unnamed;

import android.content.Context;

import com.google.common.base.Supplier;

public final class PlayerBuilder {
    public final Context context;
    public boolean buildCalled;
    public Supplier<MediaSourceFactory> mediaSourceFactorySupplier;
    public AudioAttributes audioAttributes;
    public boolean handleAudioFocus;
    public int wakeMode;
    public boolean wakeModeSet;

    public PlayerBuilder(Context context) {
        this.context = context;
    }
}
