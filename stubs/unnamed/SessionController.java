/*
 * Stand-in for part of the media library: the app's controller of a media session, used on the
 * thread it was made on, over its connection.
 */
package unnamed;

import android.os.Looper;

import com.google.common.base.Preconditions;

public final class SessionController {
    public final ControllerImpl impl;
    private final Looper looper = Looper.myLooper();

    public SessionController(ControllerImpl impl) {
        this.impl = impl;
    }

    /** Throws unless called on the thread the controller was made on. */
    public void verifyThread() {
        Preconditions.checkState(Looper.myLooper() == this.looper);
    }
}
