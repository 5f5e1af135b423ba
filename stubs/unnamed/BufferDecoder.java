/*
 * Stand-in for part of the media library: a decoder that is fed input buffers and drained of output
 * buffers.
 */
package unnamed;

public interface BufferDecoder {
    Object dequeueInputBuffer();

    /** Hands a filled input buffer back for decoding. */
    void releaseInputBuffer(DecoderInputBuffer inputBuffer);

    Object dequeueOutputBuffer();

    void setMinimumOutputTime(long timeUs);

    void setReadPosition(long positionUs);

    void flush();

    void release();
}
