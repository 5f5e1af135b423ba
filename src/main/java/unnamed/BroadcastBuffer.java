/*
 * A ring buffer of parked items, the monitor and storage that CancellableTask works on. Its live
 * items are the absolute indices head to head + size - 1, and index i sits in slot
 * i & (buffer.length - 1), so the length is a power of two. NO_VALUE marks a cancelled item.
 */
package unnamed;

public final class BroadcastBuffer {
    public static final Object NO_VALUE = new Object();
    public Object[] buffer;
    public long head;
    public int size;

    public long headIndex() {
        return this.head;
    }

    // Drops cancelled items from the tail end, clearing their slots.
    public void cleanupTail() {
        while (this.size > 0 && this.buffer[(int) (this.head + this.size - 1) & (this.buffer.length - 1)] == NO_VALUE) {
            this.size--;
            setAt(this.buffer, this.head + this.size, null);
        }
    }

    public static void setAt(Object[] slots, long index, Object value) {
        slots[(int) index & (slots.length - 1)] = value;
    }
}
