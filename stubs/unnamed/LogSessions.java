/*
 * Stand-in for part of the media library: tells whether a playback log session id is still unset.
 */
package unnamed;

import android.media.metrics.LogSessionId;

public final class LogSessions {
    public static boolean isUnset(LogSessionId sessionId) {
        return LogSessionId.LOG_SESSION_ID_NONE.equals(sessionId);
    }
}
