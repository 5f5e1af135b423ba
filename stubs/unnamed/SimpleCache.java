/*
 * Stand-in for the media library's simple cache: one folder with one file per key, each written
 * to a temporary file and renamed into place once complete.
 */
package unnamed;

import android.net.Uri;

import java.io.File;
import java.io.IOException;

public final class SimpleCache {
    private final File dir;

    public SimpleCache(File dir, NoOpCacheEvictor evictor, DatabaseProvider databaseProvider) {
        this.dir = dir;
        dir.mkdirs();
    }

    /** The file that holds the key's bytes once they are complete. */
    File fileFor(String key) {
        return new File(dir, Uri.encode(key));
    }

    File newTempFile() throws IOException {
        return File.createTempFile("part", ".tmp", dir);
    }
}
