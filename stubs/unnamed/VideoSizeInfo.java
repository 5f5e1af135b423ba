/*
 * Stand-in for part of the media library: the size of the video being played.
 */
package unnamed;

public final class VideoSizeInfo {
}
