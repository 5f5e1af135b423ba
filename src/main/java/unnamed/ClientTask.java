/*
 * Work for a newly linked phone. Mode 0, on the main thread: the phone becomes the service's
 * connection and the controller, and the state is published to it. Mode 1, on its own thread:
 * sends a heartbeat every few seconds, well inside the phone's read timeout, while the phone is
 * the current client.
 */
package unnamed;

import com.sydavik.onda.tv.ServicioTele;

import java.util.concurrent.RejectedExecutionException;

public final class ClientTask implements Runnable {
    public static final long HEARTBEAT_MS = 5000L;
    public final PhoneLinkServer server;
    public final LinkedClient client;
    public final int mode;

    public ClientTask(PhoneLinkServer server, LinkedClient client, int mode) {
        this.server = server;
        this.client = client;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (this.mode == 0) {
            ServicioTele service = this.server.bridge.service;
            service.connection = this.client;
            PlayerState.controller.setValue(this.client.name);
            service.publishState();
            return;
        }
        try {
            while (this.server.currentClient == this.client) {
                this.server.sender.execute(new TaskRunnable(this.server, this.client, JsonUtils.newMessage("latido")));
                Thread.sleep(HEARTBEAT_MS);
            }
        } catch (InterruptedException | RejectedExecutionException stopped) {
        }
    }
}
