/*
 * The phone's HTTP server, from "servidor": its base URL and the key it requires on every request.
 */
package unnamed;

import android.net.Uri;

public final class ServerLink {
    public final String baseUrl;
    public final String key;

    public ServerLink(String baseUrl, String key) {
        this.baseUrl = baseUrl;
        this.key = key;
    }

    /** The full URL of a path on the phone, with the key as the "llave" query parameter. */
    public String url(String path) {
        return this.baseUrl + path + "?llave=" + Uri.encode(this.key);
    }
}
