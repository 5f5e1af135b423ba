/*
 * The service's posted jobs: mode 0 publishes the state (posted 80 ms after a burst of player
 * events or a view change), mode 1 prepares the player again after a playback error.
 */
package unnamed;

import com.sydavik.onda.tv.ServicioTele;

public final class ServiceRunnable implements Runnable {
    public final ServicioTele service;
    public final int mode;

    public ServiceRunnable(ServicioTele service, int mode) {
        this.service = service;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (this.mode == 0) {
            this.service.publishState();
        } else {
            this.service.jugador.prepare();
        }
    }
}
