/*
 * Lets the door reach the service it belongs to.
 */
package unnamed;

import com.sydavik.onda.tv.ServicioTele;

public final class ServiceBridge {
    public final ServicioTele service;

    public ServiceBridge(ServicioTele service) {
        this.service = service;
    }
}
