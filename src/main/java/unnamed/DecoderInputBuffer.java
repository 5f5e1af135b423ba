/*
 * A decoder input buffer that holds sample data, optional supplemental data, a time, crypto info
 * and a decodeOnly flag. bufferReplacementMode decides how more space is obtained: 1 allocates on
 * the heap, 2 allocates a direct buffer and any other value throws BufferTooSmallException. A
 * cycle runs clearData for reuse, ensureSpaceFor before writing, and flipBuffers before reading.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class DecoderInputBuffer extends BufferBase {
    static {
        // Registers the module name once, when the class loads.
        ModuleRegistry.register("media3.decoder");
    }

    public final int bufferReplacementMode;
    public ByteBuffer data;
    public ByteBuffer supplementalData;
    public FormatInfo outputFormat;
    public long timeUs;
    public final CryptoData cryptoInfoHolder = new CryptoData();
    public boolean decodeOnly = false;

    public DecoderInputBuffer(int bufferReplacementMode) {
        this.bufferReplacementMode = bufferReplacementMode;
    }

    public void clearData() {
        this.flags = 0;
        ByteBuffer byteBuffer = this.data;
        // clear resets position and limit but leaves the bytes in place, so the same storage is
        // reused.
        if (byteBuffer != null) {
            ((Buffer) byteBuffer).clear();
        }
        ByteBuffer supplemental = this.supplementalData;
        if (supplemental != null) {
            ((Buffer) supplemental).clear();
        }
        this.decodeOnly = false;
    }

    public final ByteBuffer createBuffer(int size) {
        int mode = this.bufferReplacementMode;
        if (mode == 1) {
            return ByteBuffer.allocate(size);
        }
        if (mode == 2) {
            return ByteBuffer.allocateDirect(size);
        }
        ByteBuffer byteBuffer = this.data;
        // The message compares the current capacity, 0 when no buffer exists, with the requested
        // size, for example "Buffer too small (0 < 1024)".
        throw new BufferTooSmallException("Buffer too small (" + (byteBuffer == null ? 0 : byteBuffer.capacity()) + " < " + size + ")");
    }

    public final void ensureSpaceFor(int length) {
        ByteBuffer byteBuffer = this.data;
        if (byteBuffer == null) {
            this.data = createBuffer(length);
            return;
        }
        int capacity = byteBuffer.capacity();
        int position = byteBuffer.position();
        // Bytes already written count toward the need: capacity 100, position 60 and length 50
        // require 110, so the buffer is replaced.
        int required = length + position;
        if (capacity >= required) {
            this.data = byteBuffer;
            return;
        }
        ByteBuffer replacement = createBuffer(required);
        // Keeps the old byte order. flip then put copies bytes [0, position) and leaves the
        // replacement positioned right after them, so writing continues where it stopped.
        replacement.order(byteBuffer.order());
        if (position > 0) {
            ((Buffer) byteBuffer).flip();
            replacement.put(byteBuffer);
        }
        this.data = replacement;
    }

    /**
     * Switches both buffers from writing to reading by setting limit to the written position and
     * position to 0.
     */
    public final void flipBuffers() {
        ByteBuffer byteBuffer = this.data;
        if (byteBuffer != null) {
            ((Buffer) byteBuffer).flip();
        }
        ByteBuffer supplemental = this.supplementalData;
        if (supplemental != null) {
            ((Buffer) supplemental).flip();
        }
    }
}
