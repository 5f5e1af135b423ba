/*
 * A node of a track tree: its id, its metadata and its child nodes.
 */
package unnamed;

import java.util.List;

public final class TreeNode {
    public final int id;
    public final Object metadata;
    public final List children;

    public TreeNode(int id, Object metadata, List children) {
        this.id = id;
        this.metadata = metadata;
        this.children = children;
    }

    // The flags (FilteredTracks passes 4) select no subset here: all children are returned.
    public static List childrenOf(int flags, TreeNode node) {
        return node.children;
    }
}
