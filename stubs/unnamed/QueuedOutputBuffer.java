/*
 * Stand-in for part of the media library: a decoder output buffer holding the output decoded for a
 * time, and the callback that ties it to its queue.
 */
package unnamed;

public final class QueuedOutputBuffer extends BufferBase {
    public ReleaseCallback releaseCallback;
    public long timeUs;
    public DecodedOutput output;
    public long offsetUs;
}
