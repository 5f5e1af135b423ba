/*
 * Turns a song's onda://telefono/c/<id> address into the URL of the linked phone's server, with
 * its key; without a server link the song cannot be read.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;

public final class PhoneUrlResolver implements ResolvingDataSourceFactory.Resolver {
    @Override
    public DataSpec resolveDataSpec(DataSpec spec) throws IOException {
        ServerLink link = PlayerState.server.getValue();
        if (link == null) {
            throw new IOException("No phone server is linked");
        }
        return spec.withUri(Uri.parse(link.url(spec.uri.getPath())));
    }
}
