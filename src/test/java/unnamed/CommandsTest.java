/*
 * Drives the TV service's command handling without a network. Each command is a lenient JSON
 * object run through a DispatchTask of type 14 for a fake linked client whose channel writes into
 * a byte buffer, and the last line written is parsed as the "estado" reply. Setup resets the
 * shared player state and creates a fresh service, so each test starts from an empty queue and
 * sequence 0; teardown destroys that service. The tests cover queue edits, clamps, transport
 * flags, the sequence number, client ownership, views, volume, sleep modes and saved taste.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.sydavik.onda.tv.ActividadTele;
import com.sydavik.onda.tv.R;
import com.sydavik.onda.tv.ServicioTele;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Map;

import kotlin.Pair;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The phone's commands as the door posts them (DispatchTask 14) and the "estado" they publish. */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest {
    private ServiceController<ServicioTele> controller;
    private ServicioTele service;
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private LinkedClient client;

    @Before
    public void setUp() {
        Fixtures.reset();
        controller = Robolectric.buildService(ServicioTele.class).create();
        service = controller.get();
        client = client(sent);
        // Makes this client the linked one; the door then ignores commands from any other
        // LinkedClient, as commandsFromAnotherClientAreIgnored shows.
        service.puerta.currentClient = client;
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private static LinkedClient client(ByteArrayOutputStream out) {
        LinkedClient c = new LinkedClient();
        c.id = "tel";
        c.address = InetAddress.getLoopbackAddress();
        // The empty input stream and the no-op close action mean the channel is used only to write
        // replies into out.
        c.channel = new JsonChannel(new ByteArrayInputStream(new byte[0]), out, () -> {});
        return c;
    }

    /** Runs the command from the given client as the door posts it; returns the last message sent. */
    private JSONObject run(LinkedClient from, String json) throws Exception {
        new DispatchTask(service.puerta, from, new JSONObject(json), 14).run();
        // Waits for an empty task on the door's sender, so replies queued before it are in the
        // buffer before it is read, provided the sender runs its tasks in order.
        service.puerta.sender.submit(() -> {}).get();
        // Replies are newline-separated JSON lines, and only the newest one is returned, so
        // earlier replies left in the buffer do not matter.
        String[] lines = sent.toString("UTF-8").split("\n");
        return new JSONObject(lines[lines.length - 1]);
    }

    private JSONObject run(String json) throws Exception {
        return run(client, json);
    }

    private static String poner(String ids) {
        // Builds the unclosed JSON prefix of a poner command, for example "a,b" gives
        // {t:poner,canciones:[{id:a},{id:b}]; the caller adds any further fields and the closing
        // brace.
        return "{t:poner,canciones:[{id:" + ids.replace(",", "},{id:") + "}]";
    }

    @Test
    public void queueCommandsEditTheQueueAndEstadoShowsIt() throws Exception {
        // Queues a,b,c,d with c current (index 2) at 1500 ms; the reply echoes all three values.
        JSONObject e = run(poner("a,b,c,d") + ",in:2,po:1500}");
        assertEquals("estado", e.getString("t"));
        assertEquals("[\"a\",\"b\",\"c\",\"d\"]", e.getJSONArray("ids").toString());
        assertEquals(2, e.getInt("in"));
        assertEquals(1500, e.getLong("po"));
        // With en:4 on a four-song queue, e is appended at the end.
        assertEquals("[\"a\",\"b\",\"c\",\"d\",\"e\"]", run("{t:agregar,en:4,canciones:[{id:e}]}").getJSONArray("ids").toString());
        // Removing the range 0 to 1 drops only a, so hasta is exclusive; c moves left and the
        // current index follows it from 2 to 1.
        e = run("{t:quitar,desde:0,hasta:1}");
        assertEquals("[\"b\",\"c\",\"d\",\"e\"]", e.getJSONArray("ids").toString());
        assertEquals(1, e.getInt("in"));
        // Moves the range 0 to 2 (b,c) of [b,c,d,e] to position 2 of the remainder, giving
        // [d,e,b,c]; the current song c is now at index 3.
        e = run("{t:mover,desde:0,hasta:2,a:2}");
        assertEquals("[\"d\",\"e\",\"b\",\"c\"]", e.getJSONArray("ids").toString());
        assertEquals(3, e.getInt("in"));
        // Replaces e and b (indices 1 and 2) with x, so [d,e,b,c] becomes [d,x,c].
        e = run("{t:reemplazar,desde:1,hasta:3,canciones:[{id:x}]}");
        assertEquals("[\"d\",\"x\",\"c\"]", e.getJSONArray("ids").toString());
        e = run("{t:ir,in:1,po:300}");
        assertEquals(1, e.getInt("in"));
        assertEquals(300, e.getLong("po"));
        assertEquals(1, e.getInt("sa"));
        // in:3 points past the three-song queue [d,x,c], and the reply then carries sa -1.
        assertEquals(-1, run("{t:ir,in:3}").getInt("sa"));
    }

    @Test
    public void clampsKeepIndicesAndLevelsInRange() throws Exception {
        // in:9 on three songs clamps to the last index, 2, and repetir:5 clamps to 2.
        JSONObject e = run(poner("a,b,c") + ",in:9,repetir:5}");
        assertEquals(2, e.getInt("in"));
        assertEquals(2, e.getInt("re"));
        // A negative insert position clamps to 0, so e goes first.
        assertEquals("[\"e\",\"a\",\"b\",\"c\"]", run("{t:agregar,en:-3,canciones:[{id:e}]}").getJSONArray("ids").toString());
        // A backwards range (desde 3, hasta 1) removes nothing.
        assertEquals("[\"e\",\"a\",\"b\",\"c\"]", run("{t:quitar,desde:3,hasta:1}").getJSONArray("ids").toString());
        // The target a:99 clamps to the end: e and a move behind b and c.
        assertEquals("[\"b\",\"c\",\"e\",\"a\"]", run("{t:mover,desde:0,hasta:2,a:99}").getJSONArray("ids").toString());
        assertEquals(1, run("{t:ir,in:1}").getInt("in"));
        // in:4 on a four-song queue is out of range, so the index stays at 1 rather than being
        // clamped.
        assertEquals(1, run("{t:ir,in:4}").getInt("in"));
        // Volume levels clamp to 100.
        assertEquals(100, run("{t:volumen,nivel:150}").getInt("vo"));
    }

    @Test
    public void transportCommandsSetThePlayer() throws Exception {
        run(poner("a,b") + "}");
        // After detener the reply expects fa 1, and after preparar fa 2; sonar without si counts
        // as false.
        assertEquals(1, run("{t:detener}").getInt("fa"));
        assertEquals(2, run("{t:preparar}").getInt("fa"));
        assertTrue(run("{t:sonar,si:true}").getBoolean("so"));
        assertFalse(run("{t:sonar}").getBoolean("so"));
        assertEquals(1, run("{t:repetir,modo:1}").getInt("re"));
        assertTrue(run("{t:aleatorio,si:true}").getBoolean("al"));
    }

    @Test
    public void seguirKeepsTheSameQueueUnlessStopped() throws Exception {
        run(poner("a,b") + "}");
        // Repeating the same queue with seguir keeps the current index 0 and ignores in:1; after
        // detener the same command applies in:1.
        assertEquals(0, run(poner("a,b") + ",seguir:true,in:1}").getInt("in"));
        run("{t:detener}");
        assertEquals(1, run(poner("a,b") + ",seguir:true,in:1}").getInt("in"));
    }

    @Test
    public void sequenceOnlyRisesButServidorSetsIt() throws Exception {
        // A command the service does not know still raises the sequence to 10; a lower n, as in
        // origen's 7, leaves it at 10 but still applies the command.
        assertEquals(10, run("{t:x,n:10}").getLong("n"));
        assertEquals(10, run("{t:origen,texto:lista,n:7}").getLong("n"));
        // The activity is created after origen has run, so the text "lista" must come from state
        // published by the service.
        ActivityController<ActividadTele> screen = Robolectric.buildActivity(ActividadTele.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("lista", ((TextView) screen.get().findViewById(R.id.procedencia)).getText().toString());
        screen.destroy();
        // servidor is the one command whose n may lower the sequence, from 10 to 3; the later
        // servidor without n keeps 3.
        assertEquals(3, run("{t:servidor,puerto:8080,llave:k,n:3}").getLong("n"));
        assertEquals("http://127.0.0.1:8080/c/a?llave=k", PlayerState.server.getValue().url("/c/a"));
        assertEquals(3, run("{t:servidor,puerto:8080,llave:k}").getLong("n"));
    }

    @Test
    public void commandsFromAnotherClientAreIgnored() throws Exception {
        run(poner("a") + "}");
        // Commands from another client produce no reply, leave the queue as [a] and do not apply
        // their n:5, so the sequence stays 0.
        int before = sent.size();
        LinkedClient other = client(new ByteArrayOutputStream());
        run(other, poner("b,c") + ",n:5}");
        assertEquals(before, sent.size());
        assertEquals("a", service.jugador.getMediaItemAt(0).mediaId);
        assertEquals(0, service.sequenceNumber);
    }

    @Test
    public void vistaOrigenAndAjustesSetTheirStates() throws Exception {
        assertEquals("letra", run("{t:vista,cual:letra}").getString("vi"));
        // vista without cual falls back to "reproductor".
        assertEquals("reproductor", run("{t:vista}").getString("vi"));
        // ajustes changes only the fields it names: the accent stays "CORAL", as set by
        // Fixtures.reset.
        run("{t:ajustes,fu:6,lg:false}");
        PlayerSettings s = PlayerState.settings.getValue();
        assertEquals(6, s.fadeSeconds);
        assertFalse(s.autoLyrics);
        assertEquals("CORAL", s.accent);
    }

    @Test
    public void volumeIsGainTimesLevelTimesFade() throws Exception {
        // The song's gain of 0.8 times the level of 50% gives a player volume of 0.4, while the
        // reply still reports the level, 50.
        run("{t:poner,canciones:[{id:a,ganancia:0.8}]}");
        assertEquals(50, run("{t:volumen,nivel:50}").getInt("vo"));
        assertEquals(0.4f, service.jugador.volume, 1e-6f);
    }

    @Test
    public void bajarFadesToSilenceAndPausesAndNoRestores() throws Exception {
        run(poner("a") + ",sonar:true}");
        // With bajar, after 15 s the volume is expected between 0.3 and 0.7 with the player still
        // playing; after 31 s in all it is 0, and the next reply shows playback stopped.
        run("{t:dormir,modo:bajar}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        float half = service.jugador.volume;
        assertTrue(half > 0.3f && half < 0.7f);
        assertTrue(service.jugador.getPlayWhenReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(0f, service.jugador.volume, 0f);
        assertFalse(run("{t:dormir,modo:nada}").getBoolean("so"));
        // dormir no puts the volume back to 1.
        run("{t:dormir,modo:no}");
        assertEquals(1f, service.jugador.volume, 0f);
        // A new fade that is 5 s under way is cancelled by sonar: 40 s later the volume is still 1
        // and the player is playing.
        run("{t:dormir,modo:bajar}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(run("{t:sonar,si:true}").getBoolean("so"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(1f, service.jugador.volume, 0f);
        assertTrue(service.jugador.getPlayWhenReady());
    }

    @Test
    public void alTerminarPausesAtTheEndOfTheSongAndNoClearsIt() throws Exception {
        // Serves two 300 ms WAV songs, and servidor points the service at that local server with
        // key k.
        HttpServer phone = Fixtures.serve(Map.of("/c/a", Fixtures.wav(300), "/c/b", Fixtures.wav(300)));
        run("{t:servidor,llave:k,puerto:" + phone.getAddress().getPort() + "}");
        run(poner("a,b") + ",sonar:true}");
        // alTerminar sets pt, and the awaited pause comes with the player on the second song,
        // index 1; dormir no then clears pt.
        assertTrue(run("{t:dormir,modo:alTerminar}").getBoolean("pt"));
        Fixtures.await(() -> !service.jugador.getPlayWhenReady());
        assertEquals(1, service.jugador.getCurrentMediaItemIndex());
        assertFalse(run("{t:dormir,modo:no}").getBoolean("pt"));
        phone.stop(0);
    }

    @Test
    public void gustoIsSavedAndRestoredByTheNextService() throws Exception {
        run("{t:gusto,palabras:[{p:rock,w:2}],artistas:[Ana]}");
        assertEquals(new Pair<>("rock", 2.0), PlayerState.taste.getValue().words.get(0));
        // The static taste is cleared between services, so the values read afterwards must have
        // been restored by the new service's create.
        controller.destroy();
        PlayerState.taste.setValue(null);
        controller = Robolectric.buildService(ServicioTele.class).create();
        TasteProfile restored = PlayerState.taste.getValue();
        assertEquals(new Pair<>("rock", 2.0), restored.words.get(0));
        assertEquals("[Ana]", restored.artists.toString());
    }
}
