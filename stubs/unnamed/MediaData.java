/*
 * Stand-in for part of the media library: the description of media data that was loaded, sent with
 * media events.
 */
package unnamed;

public final class MediaData {
}
