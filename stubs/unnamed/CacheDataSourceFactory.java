/*
 * Stand-in for the media library's cache data source factory: a source reads a key's file when
 * the cache holds it, else reads upstream while writing a temporary file, which becomes the key's
 * file once the whole resource was read.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class CacheDataSourceFactory implements DataSourceFactory {
    public CacheKeyFactory cacheKeyFactory = CacheKeyFactory.DEFAULT;
    public SimpleCache cache;
    public DataSourceFactory upstreamDataSourceFactory;

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private FileInputStream cached;
            private DataSource upstream;
            private FileOutputStream out;
            private File temp;
            private File target;
            private boolean complete;

            @Override
            public long open(DataSpec spec) throws IOException {
                target = cache.fileFor(cacheKeyFactory.buildCacheKey(spec));
                if (target.isFile()) {
                    cached = new FileInputStream(target);
                    return target.length();
                }
                upstream = upstreamDataSourceFactory.createDataSource();
                long length = upstream.open(spec);
                temp = cache.newTempFile();
                out = new FileOutputStream(temp);
                return length;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                if (cached != null) {
                    return cached.read(buffer, offset, length);
                }
                int n = upstream.read(buffer, offset, length);
                if (n == -1) {
                    complete = true;
                } else {
                    out.write(buffer, offset, n);
                }
                return n;
            }

            @Override
            public void close() throws IOException {
                if (cached != null) {
                    cached.close();
                    return;
                }
                if (upstream != null) {
                    upstream.close();
                }
                if (out != null) {
                    out.close();
                    // Only a fully read resource is kept, and a partly read one is deleted, while
                    // the library's cache also keeps the spans it has written from a partial read.
                    if (!complete || !temp.renameTo(target)) {
                        temp.delete();
                    }
                }
            }
        };
    }
}
