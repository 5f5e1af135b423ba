/*
 * A cancel handle for an item parked at an absolute index in a BroadcastBuffer. Under the buffer's
 * monitor, cancel clears that slot only if it still holds this task, then lets the buffer clean up
 * its tail.
 */
package unnamed;

public final class CancellableTask implements CancelHandle {
    public final BroadcastBuffer owner;
    public final long index;
    public final Object item;
    public final ResumeHandle continuation;

    public CancellableTask(final BroadcastBuffer owner, final long index, final Object item, final ResumeHandle continuation) {
        this.owner = owner;
        this.index = index;
        this.item = item;
        this.continuation = continuation;
    }

    @Override
    public final void cancel() {
        BroadcastBuffer buffer = this.owner;
        synchronized (buffer) {
            // An index below the head means the slot was already consumed, so there is nothing to
            // cancel.
            if (this.index < buffer.headIndex()) {
                return;
            }
            Object[] slots = buffer.buffer;
            long position = this.index;
            // The index is masked by length-1 (for example index 10 in 8 slots is slot 2). The
            // identity check keeps cancel from erasing a different entry that now occupies the
            // slot.
            if (slots[((int) position) & (slots.length - 1)] != this) {
                return;
            }
            BufferSlots.setAt(slots, position, BufferSlots.NO_VALUE);
            buffer.cleanupTail();
        }
    }
}
