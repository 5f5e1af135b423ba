/*
 * The lyrics of a song as plain text; SyncedLyrics adds the time of each line.
 */
package unnamed;

public class Lyrics {
    public final String text;

    public Lyrics(String text) {
        this.text = text;
    }
}
