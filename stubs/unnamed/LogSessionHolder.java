/*
 * Stand-in for part of the media library: holds a player's playback log session id, unset at
 * first.
 */
package unnamed;

import android.media.metrics.LogSessionId;

public final class LogSessionHolder {
    public Object sessionId = LogSessionId.LOG_SESSION_ID_NONE;
}
