/*
 * Stand-in for part of the media library: the analytics listener tied to a platform playback
 * metrics session.
 */
package unnamed;

import android.content.Context;
import android.media.metrics.PlaybackSession;

public final class MetricsListener implements ListenerSet.Listener {
    public final PlaybackSession playbackSession;

    public MetricsListener(Context context, PlaybackSession playbackSession) {
        this.playbackSession = playbackSession;
    }
}
