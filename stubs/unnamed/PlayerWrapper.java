/*
 * Stand-in for part of the media library: the session's wrapper around the player, with the
 * listeners it put on the player, keyed by the session listener each one serves.
 */
package unnamed;

import android.os.Looper;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

public final class PlayerWrapper {
    public final AudioPlayer player;
    public final Map<WrapperListener, WrapperListener> listeners = new HashMap<>();
    private final Looper looper = Looper.myLooper();

    public PlayerWrapper(AudioPlayer player) {
        this.player = player;
    }

    /** Throws unless called on the thread the wrapper was made on. */
    public void checkThread() {
        Preconditions.checkState(Looper.myLooper() == this.looper);
    }
}
