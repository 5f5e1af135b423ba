/*
 * Stand-in for the media library's resolving data source factory: asks the resolver for the final
 * spec, then opens it upstream.
 */
package unnamed;

import java.io.IOException;

/**
 * Wraps each upstream source so that open passes the resolver's spec on; unlike the library's
 * resolver, this one cannot remap the reported URI.
 */
public final class ResolvingDataSourceFactory implements DataSourceFactory {
    private final DataSourceFactory upstream;
    private final Resolver resolver;

    public ResolvingDataSourceFactory(DataSourceFactory upstream, Resolver resolver) {
        this.upstream = upstream;
        this.resolver = resolver;
    }

    @Override
    public DataSource createDataSource() {
        DataSource source = upstream.createDataSource();
        return new DataSource() {
            @Override
            public long open(DataSpec spec) throws IOException {
                return source.open(resolver.resolveDataSpec(spec));
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                return source.read(buffer, offset, length);
            }

            @Override
            public void close() throws IOException {
                source.close();
            }
        };
    }

    public interface Resolver {
        DataSpec resolveDataSpec(DataSpec spec) throws IOException;
    }
}
