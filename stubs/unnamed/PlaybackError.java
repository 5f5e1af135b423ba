/*
 * Stand-in for the media library's playback exception: why the player could not play an item.
 */
package unnamed;

public final class PlaybackError extends Exception {
    public PlaybackError(Throwable cause) {
        super(cause);
    }
}
