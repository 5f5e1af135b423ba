/*
 * Closes a link's socket when its channel is closed.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;

public final class ChannelListener implements Closeable {
    public final Socket socket;

    public ChannelListener(PhoneLinkServer server, Socket socket) {
        this.socket = socket;
    }

    @Override
    public void close() throws IOException {
        this.socket.close();
    }
}
