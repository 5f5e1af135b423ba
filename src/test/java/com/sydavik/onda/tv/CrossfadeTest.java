/*
 * Robolectric tests of how the service crossfades from the main player jugador into the outgoing
 * player saliente, and of how the settings drive the equalizer. setUp serves 30 s WAV songs, plus
 * a 29 s one called corta, from a local HTTP server and links that server as the phone's server
 * with key "k". It then creates the service. play queues songs 23 s into the first one and runs
 * the clock for 3 s, so each case is checked 4 s before that song ends.
 */
package com.sydavik.onda.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import unnamed.Fixtures;
import unnamed.LinkedClient;
import unnamed.PlaybackListener;
import unnamed.PlayerSettings;
import unnamed.PlayerState;
import unnamed.ServerLink;

@RunWith(RobolectricTestRunner.class)
public class CrossfadeTest {
    private HttpServer http;
    private ServiceController<ServicioTele> controller;
    private ServicioTele s;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        byte[] song = Fixtures.wav(30000);
        http = Fixtures.serve(Map.of("/c/uno", song, "/c/dos", song, "/c/tres", song, "/c/corta", Fixtures.wav(29000)));
        PlayerState.server.setValue(new ServerLink(Fixtures.url(http), "k"));
        controller = Robolectric.buildService(ServicioTele.class).create();
        s = controller.get();
    }

    @After
    public void tearDown() {
        http.stop(0);
        controller.destroy();
    }

    private void settings(int fu, String eq) {
        PlayerState.settings.setValue(new PlayerSettings("CORAL", "VINILO", 5, true, fu, eq, true));
    }

    /** Advances the main clock, holding it while a player reads its song. */
    private void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            // State 2 is buffering, so the clock is held while either player is still loading.
            // Otherwise the fade timing would run ahead of the audio.
            while (s.jugador.getPlaybackState() == 2 || s.saliente.getPlaybackState() == 2) {
                Thread.sleep(1);
                shadowOf(Looper.getMainLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Plays the songs with fu seconds of crossfade, from 23 s into the first, until 4 s before its end. */
    private void play(int fu, String songs) throws Exception {
        settings(fu, "");
        LinkedClient phone = new LinkedClient();
        phone.id = "p";
        // Starting at 23000 of a 30000 ms song leaves 7 s. After run(3000) 4 s are left, so with
        // fu 6 the fade began at 6 s left and has run for about 2 s.
        s.jugador.setMediaItems(s.parseSongs(phone, new JSONObject("{canciones:" + songs + "}")), 0, 23000);
        s.jugador.prepare();
        s.setPlaying(true);
        run(3000);
    }

    @Test
    public void fadesIntoTheNextSongAndRestoresThePlayers() throws Exception {
        play(6, "[{id:uno},{id:dos},{id:tres}]");
        assertEquals(1, s.jugador.getCurrentMediaItemIndex());
        assertTrue(s.saliente.isPlaying());
        // During the fade both players report the same audio session state.
        assertEquals(s.jugador.audioSessionState.get(), s.saliente.audioSessionState.get());
        // These two volumes are sampled mid-fade, so the next check can show that the fade is
        // still moving.
        float out = s.saliente.volume, in = s.jugador.volume;
        assertTrue(out < 1 && in > 0);
        run(1000);
        assertTrue(s.saliente.volume < out && s.jugador.volume > in);
        // After 4 more seconds the first song has ended. The outgoing player is emptied and idle
        // (state 1), and the main player is back at full volume.
        run(4000);
        assertEquals(0, s.saliente.getMediaItemCount());
        assertEquals(1, s.saliente.getPlaybackState());
        assertEquals(1f, s.jugador.volume, 0f);
        // A pause ends the next fade early, with the same end state.
        s.jugador.seekTo(1, 23000, false);
        run(3000);
        assertTrue(s.saliente.isPlaying());
        s.setPlaying(false);
        run(100);
        assertEquals(0, s.saliente.getMediaItemCount());
        assertEquals(1f, s.jugador.volume, 0f);
    }

    @Test
    public void noFadeWhereTheRulesRefuseIt() throws Exception {
        // fu 3: 7 to 4 s left is before the window; fu 30: it is under a third of the window.
        String[] cases = {"fu 0", "fu 3", "fu 30", "repeat one", "[{id:uno}]", "pause at end", "[{id:corta},{id:dos}]",
                "[{id:uno,secuencia:7,posicion:1},{id:dos,secuencia:7,posicion:2}]"};
        for (String c : cases) {
            // The same service is reused for every case, so repeat mode and sleep mode are set
            // again each time.
            s.jugador.setRepeatMode(c.equals("repeat one") ? 1 : 0);
            s.setSleepMode(c.equals("pause at end") ? "alTerminar" : "no");
            // For a case such as "fu 3", substring(3) gives the fade seconds. Cases without fu use
            // 6 s, and cases that are not JSON play uno then dos.
            play(c.startsWith("fu") ? Integer.parseInt(c.substring(3)) : 6, c.startsWith("[") ? c : "[{id:uno},{id:dos}]");
            assertTrue(c, s.jugador.isPlaying());
            assertEquals(c, 0, s.saliente.getMediaItemCount());
            // Still on song 0 with an empty outgoing player at 4 s before the end means no fade
            // was started.
            assertEquals(c, 0, s.jugador.getCurrentMediaItemIndex());
        }
    }

    @Test
    public void theSettingsDriveTheEqualizer() {
        // A new audio session (7) gives the service its equalizer. The shadow parameters below
        // then describe the device.
        new PlaybackListener(s).onAudioSessionChanged(7);
        // The device: a range of +-15 dB and band centres in mHz, the middle one off the reference
        // centres: 455 Hz lies about halfway between 230 and 910 Hz on a log scale.
        s.equalizer.setParameter(new int[] {1}, new short[] {-1500, 1500});
        int[] centres = {60000, 230000, 455000, 3600000, 14000000};
        for (int b = 0; b < 5; b++) {
            s.equalizer.setParameter(new int[] {3, b}, new int[] {centres[b]});
        }
        // The gains are in dB at the reference centres 60, 230, 910, 3600 and 14000 Hz. Band 2
        // interpolates between -2 and 3.5 at a log position of about 0.496, which gives about 0.73
        // dB, so 72 mB is expected. The gain of 20 dB is clamped to the 1500 mB range.
        settings(0, "1;x;1,-2,3.5,20,0");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(s.equalizer.getEnabled());
        short[] levels = {100, -200, 72, 1500, 0};
        for (short b = 0; b < 5; b++) {
            assertEquals(levels[b], s.equalizer.getBandLevel(b));
        }
        // Only four gains are given, so this setting is not applied and band 2 keeps 72.
        settings(0, "1;x;5,5,5,5");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(72, s.equalizer.getBandLevel((short) 2));
        // A leading 0 switches the equalizer off.
        settings(0, "0;x;5,5,5,5,5");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(s.equalizer.getEnabled());
    }
}
