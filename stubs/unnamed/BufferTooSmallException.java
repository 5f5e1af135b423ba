/*
 * Stand-in for part of the media library: thrown when a buffer needs more room and its mode does
 * not allow a bigger one.
 */
package unnamed;

public final class BufferTooSmallException extends IllegalStateException {
    public BufferTooSmallException(String message) {
        super(message);
    }
}
