/*
 * Reports an unexpected value as a warning in the log, without throwing.
 */
package unnamed;

import android.util.Log;

public final class Errors {
    public static void unexpected(Object value, String message) {
        Log.w("Errors", message + value);
    }
}
