/*
 * Stand-in for part of the media library: the player event that the video size changed.
 */
package unnamed;

public final class VideoSizeEvent {
    public final VideoSizeInfo videoSize;

    public VideoSizeEvent(VideoSizeInfo videoSize) {
        this.videoSize = videoSize;
    }
}
