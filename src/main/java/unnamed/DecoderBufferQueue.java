/*
 * Sits between a reader and a decoder, moving buffers through two fixed pools: ten input buffers
 * and two output buffers. A caller takes one input buffer at a time, fills it and hands it back.
 * Buffers earlier than the minimum output time are recycled, and the rest are queued with
 * increasing sequence numbers. dequeueOutputBuffer decodes queued inputs whose time has been
 * reached by the read position and fills an output buffer from them. Subclasses supply the
 * decoding step, the check for pending output and the output object.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.util.ArrayDeque;

public abstract class DecoderBufferQueue implements BufferDecoder {
    public final ArrayDeque availableInputBuffers = new ArrayDeque();
    public final ArrayDeque availableOutputBuffers;
    public final ArrayDeque queuedInputBuffers;
    /**
     * Non-null exactly while the caller holds an input buffer; it enforces one outstanding input
     * buffer at a time.
     */
    public QueuedInputBuffer currentInputBuffer;
    public long readPositionUs;
    public long nextSequenceNumber;
    /**
     * Holds the sentinel it starts with until setMinimumOutputTime is called; while it holds the
     * sentinel, no buffer is dropped by time.
     */
    public long minimumOutputTimeUs;

    public DecoderBufferQueue() {
        for (int i = 0; i < 10; i++) {
            this.availableInputBuffers.add(new QueuedInputBuffer(1));
        }
        this.availableOutputBuffers = new ArrayDeque();
        for (int i = 0; i < 2; i++) {
            // Each output buffer carries a callback bound to this queue, and release goes through
            // that callback.
            ReleaseCallback callback = new ReleaseCallback(1, this);
            QueuedOutputBuffer buffer = new QueuedOutputBuffer();
            buffer.releaseCallback = callback;
            this.availableOutputBuffers.add(buffer);
        }
        this.queuedInputBuffers = new ArrayDeque();
        this.minimumOutputTimeUs = -9223372036854775807L;
    }

    @Override
    public void release() {
    }

    @Override
    public final void releaseInputBuffer(DecoderInputBuffer inputBuffer) {
        long timeUs;
        Preconditions.checkArgument(inputBuffer == this.currentInputBuffer);
        QueuedInputBuffer typedInputBuffer = (QueuedInputBuffer) inputBuffer;
        // Keeps a buffer that has flag 4, has no time (Long.MIN_VALUE), or is not early. For
        // example, with a minimum of 1000, a buffer at 500 is cleared and pooled, while one at
        // 1500 is queued.
        if (typedInputBuffer.hasFlag(4) || (timeUs = typedInputBuffer.timeUs) == Long.MIN_VALUE || (timeUs >= this.minimumOutputTimeUs || this.minimumOutputTimeUs == -9223372036854775807L)) {
            typedInputBuffer.sequenceNumber = this.nextSequenceNumber;
            this.nextSequenceNumber++;
            this.queuedInputBuffers.add(typedInputBuffer);
        } else {
            typedInputBuffer.clearData();
            this.availableInputBuffers.add(typedInputBuffer);
        }
        this.currentInputBuffer = null;
    }

    @Override
    public final void setMinimumOutputTime(long minimumOutputTimeUs) {
        this.minimumOutputTimeUs = minimumOutputTimeUs;
    }

    @Override
    public final void setReadPosition(long playbackPositionUs) {
        this.readPositionUs = playbackPositionUs;
    }

    @Override
    public final Object dequeueInputBuffer() {
        Preconditions.checkState(this.currentInputBuffer == null);
        // Returns null when all ten input buffers are queued or held, so the caller must drain
        // output before feeding more.
        if (this.availableInputBuffers.isEmpty()) {
            return null;
        }
        QueuedInputBuffer buffer = (QueuedInputBuffer) this.availableInputBuffers.pollFirst();
        this.currentInputBuffer = buffer;
        return buffer;
    }

    /**
     * Returns every queued and held input buffer to the pool and restarts the counters; output
     * buffers and the minimum output time are left as they are.
     */
    @Override
    public void flush() {
        this.nextSequenceNumber = 0L;
        this.readPositionUs = 0L;
        while (!this.queuedInputBuffers.isEmpty()) {
            QueuedInputBuffer queuedBuffer = (QueuedInputBuffer) this.queuedInputBuffers.poll();
            String tag = MediaUtil.DEVICE_INFO;
            queuedBuffer.clearData();
            this.availableInputBuffers.add(queuedBuffer);
        }
        if (this.currentInputBuffer != null) {
            this.currentInputBuffer.clearData();
            this.availableInputBuffers.add(this.currentInputBuffer);
            this.currentInputBuffer = null;
        }
    }

    @Override
    public QueuedOutputBuffer dequeueOutputBuffer() {
        // No free output buffer means nothing can be produced, so queued input stays untouched.
        if (this.availableOutputBuffers.isEmpty()) {
            return null;
        }
        while (!this.queuedInputBuffers.isEmpty()) {
            QueuedInputBuffer head = (QueuedInputBuffer) this.queuedInputBuffers.peek();
            String tag = MediaUtil.DEVICE_INFO;
            // Stops at the first buffer ahead of the read position, for example a head at 2500
            // with the read position at 2000, leaving it queued for a later call.
            if (head.timeUs > this.readPositionUs) {
                return null;
            }
            QueuedInputBuffer inputBuffer = (QueuedInputBuffer) this.queuedInputBuffers.poll();
            // A flag-4 input is not decoded; it yields an output buffer carrying flag 4 and no
            // decoded output.
            if (inputBuffer.hasFlag(4)) {
                QueuedOutputBuffer outputBuffer = (QueuedOutputBuffer) this.availableOutputBuffers.pollFirst();
                outputBuffer.addFlag(4);
                inputBuffer.clearData();
                this.availableInputBuffers.add(inputBuffer);
                return outputBuffer;
            }
            decodeInputBuffer(inputBuffer);
            // When decoding gives no output yet, the input is recycled and the loop goes on to the
            // next queued buffer.
            if (hasDecodedOutput()) {
                DecodedOutput decodedOutput = createOutputBuffer();
                QueuedOutputBuffer outputBuffer = (QueuedOutputBuffer) this.availableOutputBuffers.pollFirst();
                outputBuffer.timeUs = inputBuffer.timeUs;
                outputBuffer.output = decodedOutput;
                outputBuffer.offsetUs = inputBuffer.timeUs;
                inputBuffer.clearData();
                this.availableInputBuffers.add(inputBuffer);
                return outputBuffer;
            }
            inputBuffer.clearData();
            this.availableInputBuffers.add(inputBuffer);
        }
        return null;
    }

    public abstract void decodeInputBuffer(QueuedInputBuffer inputBuffer);

    public abstract boolean hasDecodedOutput();

    public abstract DecodedOutput createOutputBuffer();
}
