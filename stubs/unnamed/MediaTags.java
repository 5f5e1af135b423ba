/*
 * Stand-in for the media library's metadata: the tag entries found in an item.
 */
package unnamed;

public final class MediaTags {
    public final TagEntry[] entries;

    public MediaTags(TagEntry[] entries) {
        this.entries = entries;
    }
}
