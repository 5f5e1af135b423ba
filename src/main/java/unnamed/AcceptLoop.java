/*
 * Accepts phones on the door's server socket and runs each link session on its own daemon thread,
 * until the server socket is closed.
 */
package unnamed;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public final class AcceptLoop implements Runnable {
    public final PhoneLinkServer door;
    public final ServerSocket socket;

    public AcceptLoop(PhoneLinkServer door, ServerSocket socket) {
        this.door = door;
        this.socket = socket;
    }

    @Override
    public final void run() {
        try {
            while (true) {
                Socket link = this.socket.accept();
                Thread session = new Thread(new TaskRunnable(1, this.door, link), "onda-puerta-enlace");
                session.setDaemon(true);
                session.start();
            }
        } catch (IOException closed) {
        }
    }
}
