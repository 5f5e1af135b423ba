/*
 * Stand-in for part of the media library: the base of decoder buffers, a set of bit flags (flag 4
 * marks the end of the stream).
 */
package unnamed;

public abstract class BufferBase {
    public int flags;

    public final boolean hasFlag(int flag) {
        return (this.flags & flag) == flag;
    }

    public final void addFlag(int flag) {
        this.flags |= flag;
    }
}
