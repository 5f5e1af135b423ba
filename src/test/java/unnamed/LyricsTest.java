/*
 * Checks how the TV service finds lyrics for the current song and how the shown view follows them.
 * Lyrics come from SYLT, USLT and TXXX tags reported through the playback listener, from LRC text
 * parsed by LyricsParser, or from a download over HTTP. Each test starts a fresh service on reset
 * shared state. load sets a single song and replays the tag callback, then reads the lyrics from
 * the published current track.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.sun.net.httpserver.HttpServer;
import com.sydavik.onda.tv.ServicioTele;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LyricsTest {
    private ServiceController<ServicioTele> controller;
    private ServicioTele s;

    @Before
    public void setUp() {
        Fixtures.reset();
        controller = Robolectric.buildService(ServicioTele.class).create();
        s = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** Makes the song current and reports its tags as the player does once it has read them. */
    private Lyrics load(String id, TagEntry... tags) throws Exception {
        LinkedClient phone = new LinkedClient();
        phone.id = "p";
        // The songs are parsed for a linked phone with id "p" and set as the whole queue, starting
        // at index 0 and position 0.
        s.jugador.setMediaItems(s.parseSongs(phone, new JSONObject("{canciones:[{id:" + id + "}]}")), 0, 0);
        FormatInfo format = new FormatInfo();
        format.metadata = new MediaTags(tags);
        new PlaybackListener(s).onMetadataLoaded(new TrackList(ImmutableList.of(new TrackGroupInfo(format))));
        return PlayerState.currentTrack.getValue().lyrics;
    }

    /**
     * Strings become UTF-16LE with no byte order mark of their own, and characters and integers
     * become single bytes.
     */
    private static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            if (p instanceof String) {
                out.writeBytes(((String) p).getBytes(StandardCharsets.UTF_16LE));
            } else {
                out.write(p instanceof Character ? (Character) p : (Integer) p);
            }
        }
        return out.toByteArray();
    }

    /**
     * Prints each synced line as "time text;" so that a whole result can be compared as one
     * string.
     */
    private static void assertLines(Lyrics lyrics, String expected) {
        StringBuilder lines = new StringBuilder();
        for (TimedLine line : ((SyncedLyrics) lyrics).lines) {
            lines.append(line.timeMs).append(' ').append(line.text).append(';');
        }
        assertEquals(expected, lines.toString());
    }

    @Test
    public void syltFramesGiveSyncedLyrics() throws Exception {
        // Encoding 0, lines out of order, behind a frame too short to read.
        byte[] latin = Fixtures.ascii("\0eng\2\1d\0 b\r\n\0\0\0\7\320\n\u00e1\0\0\0\3\350");
        // The frame that is too short yields nothing, and the readable frame's lines come out
        // sorted by time.
        assertLines(load("uno", new BinaryFrame("SYLT", new byte[] {0, 2, 1}), new BinaryFrame("SYLT", latin)),
                "1000 á;2000 b;");
        // Encoding 1: UTF-16 with a byte order mark, two-byte terminators.
        byte[] utf16 = bytes(1, 'e', 'n', 'g', 2, 1, 0xff, 0xfe, "d", 0, 0, 0xff, 0xfe, "ñu", 0, 0, 0, 0, 1, 0);
        assertLines(load("dos", new BinaryFrame("SYLT", utf16)), "256 ñu;");
    }

    @Test
    public void usltAndLyricTextFramesGivePlainOrSyncedLyrics() throws Exception {
        byte[] lrc = Fixtures.ascii("\3eng\0[00:01.5]uno\n[00:00.25]cero");
        // Time tags in USLT text give synced lines sorted by time: 0.25 s is 250 ms and 1.5 s is
        // 1500 ms.
        assertLines(load("uno", new BinaryFrame("USLT", lrc)), "250 cero;1500 uno;");
        // Only the TXXX frame described as "Unsynced lyrics" is used, and its values are joined
        // with a newline.
        Lyrics plain = load("dos", new TextFrame("TXXX", "comment", ImmutableList.of("no")),
                new TextFrame("TXXX", "Unsynced lyrics", ImmutableList.of("la", "le")));
        assertFalse(plain instanceof SyncedLyrics);
        assertEquals("la\nle", plain.text);
    }

    @Test
    public void parsesLrcTimeTags() {
        // The [ar:x] tag is dropped, a line with two time tags appears once for each, and text is
        // trimmed. For example 01:02.5 is 62 500 ms and 00:00.125 is 125 ms.
        assertLines(LyricsParser.parse("[ar:x]\n[01:02.5][00:00.125]dos\r\n[00:03.25] tres "), "125 dos;3250 tres;62500 dos;");
        // A time tag that is not at the start of a line leaves the text as plain lyrics,
        // unchanged.
        Lyrics plain = LyricsParser.parse("sin [00:01] tiempo");
        assertFalse(plain instanceof SyncedLyrics);
        assertEquals("sin [00:01] tiempo", plain.text);
    }

    @Test
    public void lyricsComeFromThePhoneAndAFailedDownloadGivesNone() throws Exception {
        HttpServer http = Fixtures.serve(Map.of("/l/uno", Fixtures.ascii("[00:01.00]hola")));
        PlayerState.server.setValue(new ServerLink(Fixtures.url(http), "k"));
        load("uno");
        // The lyrics are fetched from /l/uno on the phone's server, and synced lyrics switch the
        // view to "letra".
        Fixtures.await(() -> PlayerState.view.getValue().equals("letra"));
        assertLines(PlayerState.currentTrack.getValue().lyrics, "1000 hola;");
        // The server is gone: the failed download still reports the song, without lyrics.
        http.stop(0);
        load("dos");
        Fixtures.await(() -> PlayerState.view.getValue().equals("reproductor"));
    }

    @Test
    public void theViewFollowsSyncedLyricsOnlyWhereItShould() throws Exception {
        load("uno", new TextFrame("TXXX", "LYRICS", ImmutableList.of("[00:01]a")));
        // Synced lyrics from a TXXX frame described as "LYRICS" switch the view to "letra".
        assertEquals("letra", PlayerState.view.getValue());
        // An update for another song changes nothing.
        s.onLyricsLoaded("otra", null);
        assertEquals("uno", PlayerState.currentTrack.getValue().mediaId);
        assertEquals("letra", PlayerState.view.getValue());
        // Plain lyrics for the current song switch the view back to the player.
        s.onLyricsLoaded("uno", new Lyrics("a"));
        assertEquals("reproductor", PlayerState.view.getValue());
        // A lyrics view the user opened stays.
        PlayerState.showView("letra");
        s.onLyricsLoaded("uno", null);
        assertEquals("letra", PlayerState.view.getValue());
        // Nor does another view switch.
        PlayerState.showView("cola");
        s.onLyricsLoaded("uno", LyricsParser.parse("[00:01]a"));
        assertEquals("cola", PlayerState.view.getValue());
        // With lg off the player view stays.
        PlayerState.showView("reproductor");
        PlayerState.settings.setValue(new PlayerSettings("CORAL", "VINILO", 5, false, 0, "", true));
        s.onLyricsLoaded("uno", LyricsParser.parse("[00:01]a"));
        assertEquals("reproductor", PlayerState.view.getValue());
    }
}
