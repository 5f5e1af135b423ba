/*
 * Stand-in for the media library's no-op cache evictor: nothing is ever evicted.
 */
package unnamed;

public final class NoOpCacheEvictor {
}
