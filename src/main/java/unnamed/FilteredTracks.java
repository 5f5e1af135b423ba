/*
 * Takes a snapshot of a track tree: it keeps the tree's metadata and the ids of those children,
 * taken with TreeNode.childrenOf kind 4, that trackTypeFilter accepts. The HashSet is sized to the
 * full child count up front, which is an upper bound on how many ids get added.
 */
package unnamed;

import java.util.HashSet;
import java.util.List;
import java.util.function.IntPredicate;

public final class FilteredTracks {
    public final Object metadata;
    public final HashSet selected;

    public FilteredTracks(TreeNode tracks, IntPredicate trackTypeFilter) {
        this.metadata = tracks.metadata;
        List groups = TreeNode.childrenOf(4, tracks);
        this.selected = new HashSet(groups.size());
        int size = groups.size();
        for (int i = 0; i < size; i++) {
            TreeNode child = (TreeNode) groups.get(i);
            if (trackTypeFilter.test(child.id)) {
                this.selected.add(child.id);
            }
        }
    }
}
