/*
 * Stand-in for the media library's data source factory.
 */
package unnamed;

public interface DataSourceFactory {
    DataSource createDataSource();
}
