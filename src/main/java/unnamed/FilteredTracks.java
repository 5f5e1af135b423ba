/*
 * Takes a snapshot of a track tree: it keeps the tree's metadata and the ids of those children,
 * taken with TreeNode.childrenOf kind 4, that trackTypeFilter accepts. The IdSet is sized to the
 * full child count up front, which is an upper bound on how many ids get added.
 */
package unnamed;

import java.util.List;

public final class FilteredTracks {
    public final NodeMetadata metadata;
    public final IdSet selected;

    public FilteredTracks(TreeNode tracks, IdFilter trackTypeFilter) {
        this.metadata = tracks.metadata;
        List groups = TreeNode.childrenOf(4, tracks);
        this.selected = new IdSet(groups.size());
        int size = groups.size();
        for (int i = 0; i < size; i++) {
            TreeNode child = (TreeNode) groups.get(i);
            if (trackTypeFilter.accepts(child.id)) {
                this.selected.add(child.id);
            }
        }
    }
}
