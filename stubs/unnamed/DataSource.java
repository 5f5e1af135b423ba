/*
 * Stand-in for the media library's data source: opens a spec and reads its bytes.
 */
package unnamed;

import java.io.IOException;

public interface DataSource {
    /** Opens the spec; returns its length, or -1 when unknown. */
    long open(DataSpec spec) throws IOException;

    /** Reads up to length bytes; -1 at the end. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;
}
