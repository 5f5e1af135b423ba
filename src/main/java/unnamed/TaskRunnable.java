/*
 * Runs one of several small jobs behind a single Runnable, with taskType choosing which branch of
 * run() executes and target and argument cast to the types that branch expects. Case 1 is the
 * longest: it runs the whole phone-link session on one socket. That session covers a challenge and
 * proof handshake, optional pairing approval, replacing the current client, starting a heartbeat
 * thread and a receive loop that posts messages to the server's handler. The other cases hand
 * results to player, lock or subscription objects. Any throwable escapes run() unchanged through
 * sneakyThrow.
 */
package unnamed;

import android.net.wifi.WifiManager;
import android.os.PowerManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(): values 0 to 9 have their own case, and any other value falls to
     * the subscription branch.
     */
    public final int taskType;
    public final Object target;
    public final Object argument;

    /**
     * Fixes taskType to 0, so run() sends message over the client's channel; the server parameter
     * is not stored.
     */
    public TaskRunnable(PhoneLinkServer server, LinkedClient client, JSONObject message) {
        this.taskType = 0;
        this.target = client;
        this.argument = message;
    }

    @Override
    public final void run() {
        try {
            switch (this.taskType) {
                case 0: {
                    LinkedClient client = (LinkedClient) this.target;
                    JSONObject message = (JSONObject) this.argument;
                    // Any failure while sending is swallowed, so one failed send never propagates
                    // out of run().
                    try {
                        client.channel.send(message);
                    } catch (Throwable t) {
                    }
                    return;
                }
                case 1: {
                    PhoneLinkServer server = (PhoneLinkServer) this.target;
                    Socket socket = (Socket) this.argument;
                    InputStream in = socket.getInputStream();
                    in.getClass();
                    OutputStream out = socket.getOutputStream();
                    out.getClass();
                    // The listener and channel are built before the try block, so the finally
                    // clause can always close conn even when the handshake fails early.
                    ChannelListener listener = new ChannelListener(server, socket);
                    JsonChannel conn = new JsonChannel(in, out, listener);
                    LinkedClient cliente = null;
                    // Starts as false and is set true only when the peer says "adios"; it is
                    // passed along in the end-of-session dispatch so that code can tell a goodbye
                    // from a dropped link.
                    FlagHolder motivoFin = new FlagHolder();
                    try {
                        socket.setTcpNoDelay(true);
                        // Every receive during the handshake and the session waits at most 20000
                        // ms, so a silent peer ends the session by timeout instead of blocking the
                        // thread.
                        socket.setSoTimeout(20000);
                        // A fresh 16-byte random challenge per connection; a known phone must
                        // answer it with a proof derived from its stored key, so replaying an old
                        // proof fails.
                        byte[] reto = new byte[16];
                        PairingCrypto.RANDOM.nextBytes(reto);
                        String retoTexto = PairingCrypto.encode(reto);
                        JSONObject hola = JsonUtils.newMessage("hola").put("v", 1).put("id", server.deviceId).put("nombre", PlayerState.displayName).put("reto", retoTexto);
                        hola.getClass();
                        conn.send(hola);
                        JSONObject respuesta = conn.receive();
                        // An end of stream, a wrong message type or a blank id all fall through
                        // without a reply, and the finally block then closes the connection.
                        if (respuesta == null) {
                        } else {
                            String t = respuesta.optString("t");
                            if (!t.equals("soy")) {
                            } else {
                                String id = respuesta.optString("id");
                                id.getClass();
                                if (StringsKt.isBlank(id)) {
                                    // A blank id is treated like a missing one, so the phone must
                                    // identify itself before any pairing can happen.
                                    id = null;
                                }
                                if (id == null) {
                                } else {
                                    String nombre = respuesta.optString("nombre");
                                    if (StringsKt.isBlank(nombre)) {
                                        nombre = "Un teléfono";
                                    }
                                    // A non-null key means this id was paired before; only then is
                                    // the proof checked.
                                    String clave = (String) server.pairedKeys().get(id);
                                    String prueba = respuesta.optString("prueba");
                                    boolean autorizado = false;
                                    String secreto = null;
                                    if (clave != null) {
                                        prueba.getClass();
                                        // The expected proof is computed from the stored key, this
                                        // connection's challenge and the phone's id, and is then
                                        // compared byte by byte with what the phone sent.
                                        String esperada = PairingCrypto.proof(clave, retoTexto, id);
                                        Charset charset = Charsets.utf8;
                                        byte[] pruebaOctetos = prueba.getBytes(charset);
                                        pruebaOctetos.getClass();
                                        byte[] esperadaOctetos = esperada.getBytes(charset);
                                        esperadaOctetos.getClass();
                                        // MessageDigest.isEqual compares the two byte arrays as a
                                        // whole, so a proof that differs anywhere, or has another
                                        // length, leaves autorizado false.
                                        if (MessageDigest.isEqual(pruebaOctetos, esperadaOctetos)) {
                                            autorizado = true;
                                        }
                                    }
                                    // Unknown phones and wrong proofs both take this path: the
                                    // phone is told to wait, and the server is asked to approve by
                                    // display name.
                                    if (!autorizado) {
                                        conn.send(JsonUtils.newMessage("esperando"));
                                        if (!server.approvePairing(nombre)) {
                                            conn.send(JsonUtils.newMessage("rechazado"));
                                            // A rejected phone gets "rechazado" and the session
                                            // ends here; cliente is still null, so finally only
                                            // closes the channel.
                                            return;
                                        } else {
                                            // Approval creates a new 32-byte secret, stores it
                                            // under the phone's id and sends it once in the
                                            // welcome, so the next connection can pass the proof
                                            // check.
                                            byte[] nuevo = new byte[32];
                                            PairingCrypto.RANDOM.nextBytes(nuevo);
                                            secreto = PairingCrypto.encode(nuevo);
                                            server.storePairing(id, secreto);
                                        }
                                    }
                                    JSONObject bienvenido = JsonUtils.newMessage("bienvenido");
                                    if (secreto != null) {
                                        bienvenido.put("secreto", secreto);
                                    }
                                    conn.send(bienvenido);
                                    Object companion = LinkedClient.Companion;
                                    InetAddress ip = socket.getInetAddress();
                                    ip.getClass();
                                    cliente = new LinkedClient();
                                    cliente.id = id;
                                    cliente.name = nombre;
                                    cliente.address = ip;
                                    cliente.channel = conn;
                                    // Only one client is current at a time: the new session
                                    // replaces the old one, and the old session's channel is
                                    // closed so its own receive loop ends.
                                    LinkedClient previo;
                                    synchronized (server) {
                                        previo = server.currentClient;
                                        server.currentClient = cliente;
                                    }
                                    if (previo != null) {
                                        previo.channel.close();
                                    }
                                    // Client-connected work runs on the server's handler, while
                                    // heartbeats run on a separate daemon thread so they never
                                    // keep the process alive.
                                    server.handler.post(new ClientTask(server, cliente, 0));
                                    ClientTask latidos = new ClientTask(server, cliente, 1);
                                    Thread hilo = new Thread(latidos, "onda-puerta-latido");
                                    hilo.setDaemon(true);
                                    hilo.start();
                                    // Reads until the stream ends, a receive throws (a timeout
                                    // included) or "adios" arrives. Heartbeat messages are dropped
                                    // here, since they only keep the link from timing out. Every
                                    // other message is posted to the handler.
                                    while (true) {
                                        JSONObject mensaje = conn.receive();
                                        if (mensaje == null) {
                                            break;
                                        }
                                        String tipo = mensaje.optString("t");
                                        if (!tipo.equals("latido")) {
                                            if (tipo.equals("adios")) {
                                                motivoFin.value = true;
                                                break;
                                            }
                                            server.handler.post(new DispatchTask(server, cliente, mensaje, 14));
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception error) {
                        // A failed handshake or dropped connection just ends the session.
                    } finally {
                        conn.close();
                        // The identity check stops a session that was already replaced from
                        // clearing the newer client or sending a second end-of-session event; the
                        // lock keeps a replacement from landing between the check and the clear.
                        synchronized (server) {
                            if (cliente != null && server.currentClient == cliente) {
                                server.currentClient = null;
                                server.handler.post(new DispatchTask(server, cliente, motivoFin, 15));
                            }
                        }
                    }
                    return;
                }
                case 2: {
                    SettableResult owner = (SettableResult) this.target;
                    Future future = (Future) this.argument;
                    // The future is cancelled, without interrupting it, only when the owner's
                    // value is the cancelled marker.
                    if (owner.value instanceof CancellationException) {
                        future.cancel(false);
                    }
                    return;
                }
                case 3: {
                    PlayerCallbacks callbacks = (PlayerCallbacks) this.target;
                    VideoSizeInfo videoSize = (VideoSizeInfo) this.argument;
                    PlayerHolder holder = callbacks.holder;
                    String tag = MediaUtil.DEVICE_INFO;
                    // Stores the new video size on the player before telling listeners, so a
                    // listener that reads the player sees the same value the event carries.
                    holder.player.videoSize = videoSize;
                    holder.player.listeners.sendEvent(25, new VideoSizeEvent(videoSize));
                    return;
                }
                case 4: {
                    PlayerCallbacks callbacks = (PlayerCallbacks) this.target;
                    DecoderStats stats = (DecoderStats) this.argument;
                    // Acquires the monitor so the counters written elsewhere are visible here.
                    synchronized (stats) {
                    }
                    PlayerHolder holder = callbacks.holder;
                    String tag = MediaUtil.DEVICE_INFO;
                    AnalyticsHub analytics = holder.player.analytics;
                    // The event is stamped with the period the tracker is currently reading and
                    // then dispatched with the stats object.
                    EventStamp eventTime = analytics.eventTime(analytics.queueTracker.readingPeriod);
                    analytics.dispatchEvent(eventTime, 1020, new CallbackLambda(eventTime, stats));
                    return;
                }
                case 5: {
                    PlayerCallbacks callbacks = (PlayerCallbacks) this.target;
                    CueGroupData cues = (CueGroupData) this.argument;
                    PlayerHolder holder = callbacks.holder;
                    String tag = MediaUtil.DEVICE_INFO;
                    holder.player.cueSink.onCues(cues);
                    return;
                }
                case 6: {
                    LockScheduler scheduler = (LockScheduler) this.target;
                    AtomicBoolean releasePending = (AtomicBoolean) this.argument;
                    LockManager lockManager = scheduler.manager;
                    // The release runs on a new thread only while the flag is set, so the caller's
                    // thread never blocks on the lock manager's monitor.
                    if (releasePending.get()) {
                        new Thread(new TaskRunnable(7, lockManager, releasePending), "ExoPlayer:WakeLockManager").start();
                    }
                    return;
                }
                case 7: {
                    LockManager lockManager = (LockManager) this.target;
                    AtomicBoolean releasePending = (AtomicBoolean) this.argument;
                    // Checks the flag again under the manager's monitor, because it may have
                    // changed between scheduling this task and its run.
                    synchronized (lockManager) {
                        if (releasePending.get()) {
                            PowerManager.WakeLock lock = (PowerManager.WakeLock) lockManager.lock;
                            if (lock != null) {
                                lock.release();
                            }
                        }
                    }
                    return;
                }
                case 8: {
                    LockScheduler scheduler = (LockScheduler) this.target;
                    AtomicBoolean releasePending = (AtomicBoolean) this.argument;
                    LockManager lockManager = scheduler.manager;
                    // Same as the wake-lock branch, but schedules case 9, which releases a Wi-Fi
                    // lock.
                    if (releasePending.get()) {
                        new Thread(new TaskRunnable(9, lockManager, releasePending), "ExoPlayer:WifiLockManager").start();
                    }
                    return;
                }
                case 9: {
                    LockManager lockManager = (LockManager) this.target;
                    AtomicBoolean releasePending = (AtomicBoolean) this.argument;
                    // Mirrors case 7: the flag is checked again under the monitor and the Wi-Fi
                    // lock is released only if one is held.
                    synchronized (lockManager) {
                        if (releasePending.get()) {
                            WifiManager.WifiLock lock = (WifiManager.WifiLock) lockManager.lock;
                            if (lock != null) {
                                lock.release();
                            }
                        }
                    }
                    return;
                }
                default: {
                    Subscription subscription = (Subscription) this.target;
                    EventSource source = (EventSource) this.argument;
                    // A subscription disposed before this task runs never subscribes; otherwise
                    // the source is recorded first and then subscribed to.
                    if (!subscription.disposed) {
                        subscription.source = source;
                        source.subscribe(subscription);
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler, and the
            // original throwable, checked or not, reaches the caller.
            throw sneakyThrow(thrown);
        }
    }

    public TaskRunnable(int taskType, Object target, Object argument) {
        this.taskType = taskType;
        this.target = target;
        this.argument = argument;
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
