/*
 * A leaf job that decides once, while it is built, whether it counts as ended. It attaches to its
 * parent, then follows the parent links found in its own state and in each job above it. It is
 * terminal if any job on that chain reports isEnded.
 */
package unnamed;

public class ChainEndNode extends BaseJob {
    public final boolean terminal;

    public ChainEndNode(BaseJob parent) {
        super(true);
        ChildLink link;
        attachParent(parent);
        // The state is read with a volatile read, so the link installed by attachParent is seen.
        Object state = UnsafeAccess.UNSAFE.getObjectVolatile(this, BaseJob.STATE_OFFSET);
        if (state instanceof ChildLink) {
            link = (ChildLink) state;
        } else {
            link = null;
        }
        if (link != null) {
            BaseJob node = link.job();
            // Walk up the chain of parents until one reports it has ended.
            while (true) {
                // The walk stops at the first ended job; a job whose state is not a link ends the
                // walk with terminal false.
                if (node.isEnded()) {
                    this.terminal = true;
                    return;
                }
                Object nodeState = UnsafeAccess.UNSAFE.getObjectVolatile(node, BaseJob.STATE_OFFSET);
                ChildLink next;
                if (nodeState instanceof ChildLink) {
                    next = (ChildLink) nodeState;
                } else {
                    next = null;
                }
                if (next != null) {
                    node = next.job();
                } else {
                    this.terminal = false;
                    return;
                }
            }
        } else {
            this.terminal = false;
        }
    }

    /**
     * Returns the value fixed in the constructor; later changes up the chain are not reflected.
     */
    @Override
    public final boolean isEnded() {
        return this.terminal;
    }

    @Override
    public final boolean isLeaf() {
        return true;
    }
}
