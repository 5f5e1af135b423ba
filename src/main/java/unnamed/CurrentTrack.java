/*
 * The song now playing and its lyrics (null while none are known).
 */
package unnamed;

public final class CurrentTrack {
    public final String mediaId;
    public final Lyrics lyrics;

    public CurrentTrack(String mediaId, Lyrics lyrics) {
        this.mediaId = mediaId;
        this.lyrics = lyrics;
    }
}
