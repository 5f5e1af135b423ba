/*
 * Stand-in for part of the media library: the inner side of a media session: its handler, its
 * player wrapper and listener, the two stubs controllers reach it through, and the notification's
 * controller.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

public final class SessionImpl {
    /** The largest artwork size, in pixels, that a session's bitmap loader is limited to. */
    public static final Supplier<Integer> BITMAP_MAX_SIZE = Suppliers.ofInstance(512);

    public String sessionId;
    public Handler appHandler;
    public WrapperListener wrapperListener;
    public PlayerWrapper playerWrapper;
    public SessionStub stub;
    public SessionStub legacyStub;
    public ClientInfo notificationClient;
    public boolean released;

    public boolean isNotificationClient(ClientInfo controller) {
        return controller == this.notificationClient;
    }

    /**
     * Applies a play, pause or play-pause key to the player and returns true; other keys are left
     * alone and give false. The two flags change nothing here.
     */
    public boolean applyMediaButton(KeyEvent event, boolean doubleTapped, boolean fromNotification) {
        AudioPlayer player = this.playerWrapper.player;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                player.setPlayWhenReady(!player.getPlayWhenReady());
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                player.setPlayWhenReady(true);
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                player.setPlayWhenReady(false);
                return true;
            default:
                return false;
        }
    }

    public boolean isReleased() {
        return this.released;
    }

    public void release() {
        this.released = true;
    }

    /** Throws unless called on the thread of the session's handler. */
    public void checkThread() {
        Preconditions.checkState(Looper.myLooper() == this.appHandler.getLooper());
    }
}
