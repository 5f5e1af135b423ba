/*
 * The NSD registration callback of the door; registration problems need no handling here.
 */
package unnamed;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

public final class NsdListener implements NsdManager.RegistrationListener {
    @Override
    public void onRegistrationFailed(NsdServiceInfo info, int errorCode) {
    }

    @Override
    public void onUnregistrationFailed(NsdServiceInfo info, int errorCode) {
    }

    @Override
    public void onServiceRegistered(NsdServiceInfo info) {
    }

    @Override
    public void onServiceUnregistered(NsdServiceInfo info) {
    }
}
