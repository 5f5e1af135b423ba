/*
 * Stand-in for part of the media library: the release callback an output buffer carries, bound to
 * the queue that owns the buffer.
 */
package unnamed;

public final class ReleaseCallback {
    public final DecoderBufferQueue owner;

    /** Mode 1, the only one used, marks a buffer of the owner's output pool. */
    public ReleaseCallback(int mode, DecoderBufferQueue owner) {
        this.owner = owner;
    }
}
