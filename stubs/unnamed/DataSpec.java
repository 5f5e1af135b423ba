/*
 * Stand-in for the media library's data spec: what to read (uri and cache key). The stand-in
 * sources always read whole files with a GET, so the range and request settings are not kept.
 */
package unnamed;

import android.net.Uri;

import java.util.Collections;
import java.util.Map;

public final class DataSpec {
    public final Uri uri;
    public final String key;

    public DataSpec(Uri uri, long uriPositionOffset, int httpMethod, byte[] httpBody, Map httpRequestHeaders,
                    long position, long length, String key, int flags) {
        this.uri = uri;
        this.key = key;
    }

    /** The same spec with another uri. */
    public DataSpec withUri(Uri newUri) {
        return new DataSpec(newUri, 0, 1, null, Collections.emptyMap(), 0, -1, key, 0);
    }
}
