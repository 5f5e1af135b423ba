/*
 * A cancel handle for an item parked at an absolute index in a BroadcastBuffer. Under the buffer's
 * monitor, dispose clears that slot only if it still holds this task, then lets the buffer clean up
 * its tail.
 */
package unnamed;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.DisposableHandle;

public final class CancellableTask implements DisposableHandle {
    public final BroadcastBuffer owner;
    public final long index;
    public final Object item;
    public final CancellableContinuation continuation;

    public CancellableTask(final BroadcastBuffer owner, final long index, final Object item, final CancellableContinuation continuation) {
        this.owner = owner;
        this.index = index;
        this.item = item;
        this.continuation = continuation;
    }

    @Override
    public final void dispose() {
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
            BroadcastBuffer.setAt(slots, position, BroadcastBuffer.NO_VALUE);
            buffer.cleanupTail();
        }
    }
}
