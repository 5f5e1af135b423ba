/*
 * Stand-in for part of the media library: a decoder input buffer that records its place in the
 * decoding order.
 */
package unnamed;

public final class QueuedInputBuffer extends DecoderInputBuffer {
    public long sequenceNumber;

    public QueuedInputBuffer(int bufferReplacementMode) {
        super(bufferReplacementMode);
    }
}
