/*
 * Stand-in for the media library's media source factory: holds the data source factory that the
 * player reads items through.
 */
package unnamed;

public final class MediaSourceFactory {
    public final DataSourceFactory dataSourceFactory;

    public MediaSourceFactory(DataSourceFactory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }
}
