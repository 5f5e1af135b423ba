/*
 * Stand-in for part of the media library: a media button event waiting for its session; pending
 * holds its job until the job has run.
 */
package unnamed;

public final class ButtonEventHandler {
    public SessionImpl session;
    public Runnable pending;
}
