/*
 * Stand-in for part of the media library: a controller command run by a session stub. Command 1,
 * the only one sent, is play/pause, applied to the session as its media key.
 */
package unnamed;

import android.view.KeyEvent;

public final class StubCommand implements Runnable {
    public final SessionStub stub;

    public StubCommand(SessionStub stub, int commandCode) {
        this.stub = stub;
    }

    @Override
    public void run() {
        this.stub.session.applyMediaButton(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), false, false);
    }
}
