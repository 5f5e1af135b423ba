/*
 * Stand-in for part of the media library: small platform helpers.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class PlatformUtils {
    /** Runs the task at once on the handler's own thread, else posts it; false if it could not post. */
    public static boolean postOrRun(Handler handler, Runnable task) {
        if (Looper.myLooper() == handler.getLooper()) {
            task.run();
            return true;
        }
        return handler.post(task);
    }
}
