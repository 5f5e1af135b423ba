/*
 * Stand-in for part of the media library: keeps the player's wake or Wi-Fi lock, guarded by its
 * own monitor.
 */
package unnamed;

public final class LockManager {
    /** A PowerManager.WakeLock or a WifiManager.WifiLock, or null when none is held. */
    public Object lock;
}
