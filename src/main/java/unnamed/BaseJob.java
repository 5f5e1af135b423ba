/*
 * A job in a parent chain. attachParent puts a ChildLink to the parent into the job's state field,
 * which ChainEndNode reads through Unsafe at STATE_OFFSET. A job built inactive counts as ended.
 */
package unnamed;

public class BaseJob {
    public static final long STATE_OFFSET;
    private final boolean active;
    private volatile Object state;

    static {
        try {
            STATE_OFFSET = UnsafeAccess.UNSAFE.objectFieldOffset(BaseJob.class.getDeclaredField("state"));
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public BaseJob(boolean active) {
        this.active = active;
    }

    public final void attachParent(BaseJob parent) {
        if (parent != null) {
            this.state = new ChildLink(parent);
        }
    }

    public boolean isEnded() {
        return !this.active;
    }

    public boolean isLeaf() {
        return false;
    }
}
