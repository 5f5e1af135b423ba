/*
 * Stand-in for part of the media library: the side of a session that controllers call into; it runs
 * their commands until it is released.
 */
package unnamed;

public final class SessionStub {
    public final SessionImpl session;
    public boolean released;

    public SessionStub(SessionImpl session) {
        this.session = session;
    }

    public void release() {
        this.released = true;
    }

    /** Runs a controller's command at once, unless the stub has been released. */
    public void dispatchCommand(int commandCode, Runnable command, ClientCallback controller, boolean fromMediaButton) {
        if (!this.released) {
            command.run();
        }
    }
}
