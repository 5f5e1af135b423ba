/*
 * The door phones come in by: the TCP server socket (one TaskRunnable session per connection), the
 * NSD registration and the UDP discovery responder, the one current client, the sender thread for
 * outgoing messages and the pairing keys. Its id is made once and kept in the "puerta" preferences;
 * the paired phones' secrets are kept in the "emparejados" preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class PhoneLinkServer {
    public final Context context;
    public final ServiceBridge bridge;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Sends every outgoing message, one at a time. */
    public final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "onda-puerta-envio");
        thread.setDaemon(true);
        return thread;
    });
    public final NsdManager nsdManager;
    public final String deviceId;
    public volatile ServerSocket serverSocket;
    public volatile NsdManager.RegistrationListener registrationListener;
    public volatile LinkedClient currentClient;
    public volatile DatagramSocket discoverySocket;
    public volatile WifiManager.MulticastLock multicastLock;

    public PhoneLinkServer(Context context, ServiceBridge bridge) {
        this.context = context;
        this.bridge = bridge;
        this.nsdManager = context.getSystemService(NsdManager.class);
        SharedPreferences door = context.getSharedPreferences("puerta", Context.MODE_PRIVATE);
        String id = door.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            door.edit().putString("id", id).apply();
        }
        this.deviceId = id;
    }

    /** The secret of each paired phone, by phone id. */
    public Map<String, ?> pairedKeys() {
        return this.context.getSharedPreferences("emparejados", Context.MODE_PRIVATE).getAll();
    }

    public void storePairing(String id, String secret) {
        this.context.getSharedPreferences("emparejados", Context.MODE_PRIVATE).edit().putString(id, secret).apply();
    }

    /**
     * Asks the person at the TV whether the phone may pair, through the screen, and waits for the
     * answer; nobody answering within a minute refuses it.
     */
    public boolean approvePairing(String name) {
        PairingRequest request = new PairingRequest(name);
        PlayerState.pairingRequest.setValue(request);
        try {
            return request.answer.get(60, TimeUnit.SECONDS);
        } catch (Exception timedOut) {
            return false;
        } finally {
            PlayerState.pairingRequest.compareAndSet(request, null);
        }
    }

    public static final class PairingRequest {
        public final String name;
        public final CompletableFuture<Boolean> answer = new CompletableFuture<>();

        public PairingRequest(String name) {
            this.name = name;
        }
    }
}
