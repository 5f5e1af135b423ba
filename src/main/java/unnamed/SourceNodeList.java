/*
 * An abstract base for source node lists: subclasses supply the lifecycle (prepare, start, stop),
 * create and setListener, while this class records source entries in children. findSource walks a
 * SourceInfoGroup tree depth-first. On a hit it appends one entry for the matched level and one
 * for each enclosing group as the recursion unwinds, so entries run from the deepest level outward
 * to the root. addSource casts children to ArrayList, so recording only works on instances whose
 * children is a list. Each stored SourceEntry keeps only its index; the group and node arguments
 * are not stored.
 */
package unnamed;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public abstract class SourceNodeList {
    public final Object children;

    /**
     * An argument of 1 makes children a bare Object and any other value makes it an ArrayList;
     * only the list form can take addSource calls without a ClassCastException.
     */
    public SourceNodeList(int kind) {
        switch (kind) {
            case 1:
                this.children = new Object();
                break;
            default:
                this.children = new ArrayList();
                break;
        }
    }

    public SourceNodeList(Object children) {
        this.children = children;
    }

    public abstract void prepare(Object key);

    public abstract void start();

    public abstract void stop();

    public abstract Object create(Object key);

    public abstract void setListener(Object listener);

    // Searches the group tree for the target node and records an entry for every group on the path.
    public boolean findSource(int entryIndex, SourceInfoGroup group, Object target) {
        Object node;
        ArrayList children = group.children;
        // A group with a null child list counts as a match without checking target: it records an
        // entry carrying the caller's entryIndex and reports success.
        if (children == null) {
            addSource(entryIndex, group, null);
            return true;
        }
        int size = children.size();
        for (int index = 0; index < size; index++) {
            Object child = children.get(index);
            if (child instanceof SourceInfoNode) {
                node = child;
                if (node == target) {
                    // Matches found here and entries added while unwinding from a nested match
                    // both pass 0 rather than the caller's entryIndex.
                    addSource(0, group, node);
                    return true;
                }
            } else if (child instanceof SourceInfoGroup) {
                if (findSource(entryIndex, (SourceInfoGroup) child, target)) {
                    addSource(0, group, child);
                    return true;
                }
            } else {
                // A child that is neither a node nor a group is reported through Errors.unexpected
                // and ends the search with false, even if a later sibling would have matched.
                Errors.unexpected(child, "Unexpected child source info ");
                return false;
            }
        }
        return false;
    }

    public void addSource(final int entryIndex, final SourceInfoGroup group, final Object node) {
        SourceEntry entry = new SourceEntry(entryIndex, null, null);
        ((ArrayList) this.children).add(entry);
    }

    /**
     * Records an entry only when value equals EmptyMarker.value according to Intrinsics.areEqual;
     * any other value leaves children unchanged.
     */
    public void addSourceIfMatched(final int entryIndex, final Object value, final SourceInfoGroup group, final Object node) {
        if (!Intrinsics.areEqual(value, EmptyMarker.value)) {
            return;
        }
        addSource(entryIndex, group, null);
    }
}
