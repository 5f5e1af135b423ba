/*
 * Stand-in for the media library's HTTP data source factory: GETs the spec's uri with
 * HttpURLConnection, sending the user agent and using the two timeouts; a status other than 2xx
 * is an IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpDataSourceFactory implements DataSourceFactory {
    public String userAgent;
    public int connectTimeoutMs;
    public int readTimeoutMs;

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private HttpURLConnection connection;
            private InputStream in;

            @Override
            public long open(DataSpec spec) throws IOException {
                connection = (HttpURLConnection) new URL(spec.uri.toString()).openConnection();
                connection.setConnectTimeout(connectTimeoutMs);
                connection.setReadTimeout(readTimeoutMs);
                connection.setRequestProperty("User-Agent", userAgent);
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code + " for " + spec.uri);
                }
                in = connection.getInputStream();
                return connection.getContentLengthLong();
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                return in.read(buffer, offset, length);
            }

            @Override
            public void close() {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        };
    }
}
