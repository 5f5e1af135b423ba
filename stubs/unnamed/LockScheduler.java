/*
 * Stand-in for part of the media library: schedules the release of a lock manager's lock.
 */
package unnamed;

public final class LockScheduler {
    public LockManager manager;
}
