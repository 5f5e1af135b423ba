/*
 * A source entry that a SourceNodeList records; only its index is kept.
 */
package unnamed;

public final class SourceEntry {
    public final int index;

    public SourceEntry(int index, Object group, Object node) {
        this.index = index;
    }
}
