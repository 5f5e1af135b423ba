/*
 * Stand-in for the media library's comment tag: a key (the ID3 COMM description) and its text.
 */
package unnamed;

public final class CommentTag implements TagEntry {
    public final String key;
    public final String value;

    public CommentTag(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
