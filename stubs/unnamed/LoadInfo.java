/*
 * Stand-in for part of the media library: the description of one load, sent with media events.
 */
package unnamed;

public final class LoadInfo {
}
