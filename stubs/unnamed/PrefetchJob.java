/*
 * Stand-in for the media library's cache writer: reads a spec to its end through a data source,
 * so that a cache source fills the cache, and stops early once cancelled or interrupted.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class PrefetchJob {
    public volatile boolean cancelled;
    /** When set (the player stand-in reads its items this way), gets the bytes read. */
    ByteArrayOutputStream sink;
    private final DataSource source;
    private final DataSpec spec;

    public PrefetchJob(DataSource source, DataSpec spec) {
        this.source = source;
        this.spec = spec;
    }

    public void cache() throws IOException {
        try {
            source.open(spec);
            byte[] buffer = new byte[16384];
            int n;
            while (!cancelled && !Thread.currentThread().isInterrupted() && (n = source.read(buffer, 0, buffer.length)) != -1) {
                if (sink != null) {
                    sink.write(buffer, 0, n);
                }
            }
        } finally {
            source.close();
        }
    }
}
