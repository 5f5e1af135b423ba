/*
 * Stand-in for the media library's data spec: what to read (uri, range and cache key). The HTTP
 * stand-in always GETs, so the request settings are not kept.
 */
package unnamed;

import android.net.Uri;

import java.util.Collections;
import java.util.Map;

public final class DataSpec {
    public final Uri uri;
    public final long position;
    public final long length;
    public final String key;

    public DataSpec(Uri uri, long uriPositionOffset, int httpMethod, byte[] httpBody, Map httpRequestHeaders,
                    long position, long length, String key, int flags) {
        this.uri = uri;
        this.position = position;
        this.length = length;
        this.key = key;
    }

    /** The same spec with another uri. */
    public DataSpec withUri(Uri newUri) {
        return new DataSpec(newUri, 0, 1, null, Collections.emptyMap(), position, length, key, 0);
    }
}
