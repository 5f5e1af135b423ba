/*
 * The one song cache of the process, created by the first service and shared by every later one
 * (a cache folder can have only one owner).
 */
package unnamed;

public final class SongCache {
    public static volatile SimpleCache instance;
    public static final Object lock = new Object();
}
