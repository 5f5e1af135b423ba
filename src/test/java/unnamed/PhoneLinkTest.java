/*
 * Drives the door's link session over a real loopback socket, with the test acting as the phone.
 * setUp builds the service and uses its own door, so the session changes the same service and
 * PlayerState that the assertions read. connect runs TaskRunnable type 1 on its own thread for
 * each accepted socket and answers the door's "hola" with "soy". answer plays the TV's buttons by
 * completing the posted pairing request. The tests cover approval, rejection, a wrong proof, a
 * blank id, a second phone replacing the first, and the two ways a session ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpServer;
import com.sydavik.onda.tv.ServicioTele;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The door's link session (TaskRunnable case 1) on a real socket, the test playing the phone. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLinkTest {
    private ServiceController<ServicioTele> controller;
    private ServicioTele service;
    private PhoneLinkServer door;
    private ServerSocket listener;
    /**
     * Holds the thread of the latest connect; linked("b") overwrites it, so a test that needs an
     * earlier session must copy it first.
     */
    private Thread session;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        controller = Robolectric.buildService(ServicioTele.class).create();
        service = controller.get();
        // Taken from the created service rather than built here, so session results show up in
        // service.connection and service.jugador.
        door = service.puerta;
        // Port 0 gets a free port, and the loopback address keeps the phone and the door on this
        // machine.
        listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    }

    @After
    public void tearDown() throws Exception {
        listener.close();
        controller.destroy();
    }

    /** Connects a phone, runs the door's session for it and answers "hola" with "soy" (with a proof made with key, if any). */
    private JsonChannel connect(String id, String key) throws Exception {
        Socket phone = new Socket(listener.getInetAddress(), listener.getLocalPort());
        // Bounds each read on the phone side to 5 s, so a missing message cannot block the test
        // indefinitely.
        phone.setSoTimeout(5000);
        // The phone's Socket constructor has already connected, so accept returns at once from the
        // backlog on this same thread.
        session = new Thread(new TaskRunnable(1, door, listener.accept()));
        session.start();
        JsonChannel channel = new JsonChannel(phone.getInputStream(), phone.getOutputStream(), phone);
        // The door's first message carries the "reto" challenge; the proof binds the key, this
        // challenge and the id together.
        String reto = channel.receive().getString("reto");
        JSONObject soy = JsonUtils.newMessage("soy").put("id", id).put("nombre", id.toUpperCase());
        // With a null key no "prueba" is sent, so the door treats the phone as unknown and asks
        // the TV.
        channel.send(key == null ? soy : soy.put("prueba", PairingCrypto.proof(key, reto, id)));
        return channel;
    }

    /** The phone is told to wait; the person at the TV answers as the screen's buttons do. */
    private void answer(JsonChannel channel, boolean accept) throws Exception {
        // The door says "esperando" first; the request only becomes visible through
        // PlayerState.pairingRequest, so the test waits for it before completing its answer
        // future.
        assertEquals("esperando", channel.receive().getString("t"));
        Fixtures.await(() -> PlayerState.pairingRequest.getValue() != null);
        PlayerState.pairingRequest.getValue().answer.complete(accept);
    }

    /** A paired phone (key "k") that passed the proof. */
    private JsonChannel linked(String id) throws Exception {
        // Stored before connecting, so a proof made with "k" matches and the welcome carries no
        // new secret.
        door.storePairing(id, "k");
        JsonChannel channel = connect(id, "k");
        JSONObject welcome = channel.receive();
        assertEquals("bienvenido", welcome.getString("t"));
        assertFalse(welcome.has("secreto"));
        return channel;
    }

    @Test
    public void unknownPhoneApprovedGetsASecretAndBecomesTheClient() throws Exception {
        JsonChannel phone = connect("a", null);
        answer(phone, true);
        JSONObject welcome = phone.receive();
        assertEquals("bienvenido", welcome.getString("t"));
        // The secret sent to the phone is the same value the door keeps for id "a".
        assertEquals(welcome.getString("secreto"), door.pairedKeys().get("a"));
        Fixtures.await(() -> service.connection != null);
        assertSame(door.currentClient, service.connection);
        // connect sends the name as the upper-cased id, so phone "a" shows as "A".
        assertEquals("A", PlayerState.controller.getValue());
        // Heartbeats ("latido") may arrive before the first "estado"; every message before it must
        // be one.
        for (JSONObject m = phone.receive(); !m.getString("t").equals("estado"); m = phone.receive()) {
            assertEquals("latido", m.getString("t"));
        }
    }

    @Test
    public void unknownPhoneRejectedIsRefusedAndClosed() throws Exception {
        JsonChannel phone = connect("a", null);
        answer(phone, false);
        assertEquals("rechazado", phone.receive().getString("t"));
        // A null from receive means the door closed the link.
        assertNull(phone.receive());
        assertNull(door.currentClient);
        assertFalse(door.pairedKeys().containsKey("a"));
    }

    @Test
    public void knownPhoneWithAWrongProofMustBeApprovedAgain() throws Exception {
        // Pins proof to a fixed expected value, so a change in how it is computed fails here
        // before it breaks pairing between the phone and the TV.
        assertEquals("4DWdJMZD0IBvwHFgLIS/4TuNHWygmUzpBZzvI6YmIA0=", PairingCrypto.proof("clave-de-prueba", "cmV0bw==", "telefono-1"));
        door.storePairing("a", "k");
        // A proof made with "otra" does not match the stored "k", so the door asks again and, on
        // approval, replaces the key with a new secret.
        JsonChannel phone = connect("a", "otra");
        answer(phone, true);
        assertNotEquals("k", phone.receive().getString("secreto"));
        assertNotEquals("k", door.pairedKeys().get("a"));
    }

    @Test
    public void blankIdIsClosedWithoutAnswer() throws Exception {
        // A blank id is closed before any pairing request is posted, so the phone reads null.
        assertNull(connect(" ", null).receive());
        assertNull(PlayerState.pairingRequest.getValue());
        assertNull(door.currentClient);
    }

    @Test
    public void secondPhoneReplacesTheFirstWhoseLinkCloses() throws Exception {
        JsonChannel first = linked("a");
        Thread firstSession = session;
        linked("b");
        // Drains the first phone's messages until null, that is, until the door closes its link.
        while (first.receive() != null) {
        }
        firstSession.join(5000);
        // service.connection follows the door's client asynchronously, so the test waits for the
        // two to agree.
        Fixtures.await(() -> service.connection == door.currentClient);
        assertEquals("b", door.currentClient.id);
        assertEquals("B", PlayerState.controller.getValue());
    }

    /** A phone links, sets its server and plays a song, then says goodbye or drops the link. */
    private void endSession(boolean goodbye) throws Exception {
        // Stands in for the phone's HTTP server, serving the one song "x" at /c/x.
        HttpServer http = Fixtures.serve(Map.of("/c/x", Fixtures.wav(60000)));
        JsonChannel phone = linked("a");
        phone.send(JsonUtils.newMessage("servidor").put("puerto", http.getAddress().getPort()));
        phone.send(new JSONObject("{\"t\":\"poner\",\"canciones\":[{\"id\":\"x\"}],\"sonar\":true}"));
        Fixtures.await(() -> service.jugador.getPlaybackState() == 3 && service.connection != null);
        if (goodbye) {
            phone.send(JsonUtils.newMessage("adios"));
        } else {
            phone.close();
        }
        // Bounded join so a session that never ends fails the assertions instead of hanging.
        session.join(5000);
        Fixtures.await(() -> service.connection == null);
        http.stop(0);
        assertNull(door.currentClient);
        assertNull(PlayerState.controller.getValue());
        // After "adios" the queue is empty (0 items), state is 1 and the server is cleared; after
        // a drop the single item stays, state stays 3 and the server is kept.
        assertEquals(goodbye ? 0 : 1, service.jugador.getMediaItemCount());
        assertEquals(goodbye ? 1 : 3, service.jugador.getPlaybackState());
        assertEquals(goodbye, PlayerState.server.getValue() == null);
    }

    @Test
    public void goodbyeTearsPlaybackDown() throws Exception {
        endSession(true);
    }

    @Test
    public void droppedLinkOnlyClearsTheClient() throws Exception {
        endSession(false);
    }
}
