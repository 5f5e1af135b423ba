/*
 * Stand-in for the media library's metadata entry: one tag of an item.
 */
package unnamed;

public interface TagEntry {
}
