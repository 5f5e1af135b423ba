/*
 * Stand-in for part of the media library: takes the result of a custom action a controller sent and
 * logs a warning when it failed or its result code is not 0.
 */
package unnamed;

import android.util.Log;

import com.google.common.util.concurrent.FutureCallback;

public final class ActionCallback implements FutureCallback<CommandResult> {
    public final String action;

    /** Mode 0 is the only one used. */
    public ActionCallback(String action, int mode) {
        this.action = action;
    }

    @Override
    public void onSuccess(CommandResult result) {
        if (result.resultCode != 0) {
            Log.w("SessionController", "Custom action " + this.action + " gave result " + result.resultCode);
        }
    }

    @Override
    public void onFailure(Throwable error) {
        Log.w("SessionController", "Custom action " + this.action + " failed", error);
    }
}
