/*
 * Stand-in for the media library's ID3 binary frame: a frame id and its raw content bytes.
 */
package unnamed;

public final class BinaryFrame implements TagEntry {
    public final String id;
    public final byte[] data;

    public BinaryFrame(String id, byte[] data) {
        this.id = id;
        this.data = data;
    }
}
