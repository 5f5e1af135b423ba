/*
 * End-to-end tests of the playback service against a local HTTP server standing in for the phone.
 * Songs placed in files are served at /c/<id> and linked with key "k". queue builds the same song
 * JSON that "poner" sends, parses it for a phone with id "tel" and loads it into the main player.
 * Each song is cached as a file named after the encoded "tel/<id>" under the canciones folder. The
 * tests cover playback through the cache, prefetching, repeat, error retries, the notification and
 * session, the playlist state, the URL resolver and the cancelling of prefetches.
 */
package com.sydavik.onda.tv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.Fixtures.await;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private ServiceController<ServicioTele> controller;
    private ServicioTele service;
    private AudioPlayer player;
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;

    @Before
    public void setUp() throws IOException {
        Fixtures.reset();
        controller = Robolectric.buildService(ServicioTele.class).create();
        service = controller.get();
        player = service.jugador;
        server = Fixtures.serve(files);
        // as the "servidor" command sets it
        PlayerState.server.setValue(new ServerLink(Fixtures.url(server), "k"));
    }

    @After
    public void tearDown() {
        server.stop(0);
        controller.destroy();
    }

    /** Queues the songs as "poner" does, each served as a WAV of the given length unless 0. */
    private List<TrackItem> queue(long ms, String... ids) throws Exception {
        StringBuilder json = new StringBuilder();
        for (String id : ids) {
            // Each entry starts with a comma, and substring(1) below drops the first one.
            json.append(",{id:").append(id).append(",titulo:T").append(id).append('}');
            // With ms 0 the song is not served, so any attempt to read it fails.
            if (ms > 0) {
                files.put("/c/" + id, Fixtures.wav(ms));
            }
        }
        LinkedClient link = new LinkedClient();
        link.id = "tel";
        List<TrackItem> items = service.parseSongs(link, new JSONObject("{canciones:[" + json.substring(1) + "]}"));
        // This value is Long.MIN_VALUE + 1, media3's unset time, so playback starts at each item's
        // default position.
        player.setMediaItems(items, 0, -9223372036854775807L);
        return items;
    }

    private File cache(String id) {
        return new File(service.getCacheDir(), "canciones/" + Uri.encode("tel/" + id));
    }

    private boolean cached(String id) {
        return cache(id).isFile();
    }

    private void waitForPrefetch() throws Exception {
        // adelanto.task is the Future of the latest prefetch, which is done when that prefetch has
        // finished or been cancelled.
        await(() -> service.adelanto.task.isDone());
    }

    @Test
    public void playsTheQueueItemAfterItemThroughTheCache() throws Exception {
        queue(300, "uno", "dos");
        service.setPlaying(true);
        await(player::isPlaying);
        // The duration matches the 300 ms WAV that was served.
        assertEquals(300, player.getDuration());
        await(() -> player.getCurrentMediaItemIndex() == 1 && player.isPlaying());
        await(() -> player.getPlaybackState() == 4);
        assertTrue(cached("uno") && cached("dos"));
        // the phone's server is gone: the songs are read from the cache
        server.stop(0);
        player.seekToDefaultPosition(0);
        service.setPlaying(true);
        await(() -> player.getCurrentMediaItemIndex() == 1 && player.isPlaying());
    }

    @Test
    public void prefetchesTheCurrentAndNextTwoSongs() throws Exception {
        queue(200, "a", "b", "c", "d");
        waitForPrefetch();
        assertTrue(cached("a") && cached("b") && cached("c"));
        // Only the current song and the next two are prefetched. This happens while the player
        // stays idle (state 1), before any prepare.
        assertFalse(cached("d"));
        assertEquals(1, player.getPlaybackState());
    }

    @Test
    public void repeatModesAtTheEndOfTheQueue() throws Exception {
        queue(200, "a", "b", "c");
        waitForPrefetch();
        // Deleting a and seeking to the last song with repeat all shows that the prefetch wraps to
        // index 0.
        cache("a").delete();
        player.setRepeatMode(2);
        player.seekToDefaultPosition(2);
        waitForPrefetch();
        // repeat all wraps the prefetch to the start of the queue
        assertTrue(cached("a"));
        // playing the same song again is an automatic transition, reported as 0
        player.setRepeatMode(1);
        service.setPlaying(true);
        // The value is reset to -1 so that the await sees a report made after this point.
        service.discontinuityReason = -1;
        await(() -> service.discontinuityReason == 0);
    }

    @Test
    public void aPlaybackErrorIsRetriedThreeTimesUntilPlaybackStarts() throws Exception {
        queue(0, "falta");
        service.setPlaying(true);
        // One failure plus three retries gives 4 errors. Idling 2 s more confirms that no further
        // retry comes and that the player is left idle.
        await(() -> service.errorCount == 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(4, service.errorCount);
        assertEquals(1, player.getPlaybackState());
        // Once the song is served, a new start plays it and the error count returns to 0.
        files.put("/c/falta", Fixtures.wav(5000));
        service.setPlaying(true);
        await(player::isPlaying);
        assertEquals(0, service.errorCount);
    }

    @Test
    public void theNotificationShowsTheSessionsCurrentTitle() throws Exception {
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        ShadowNotificationManager notifications = shadowOf(manager);
        // The media session wraps the service's own main player.
        assertSame(player, service.onGetSession(new ClientInfo()).impl.playerWrapper.player);
        queue(0, "uno", "dos");
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Tuno", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.ic_notificacion, shown.getSmallIcon().getResId());
        assertEquals(service.getString(R.string.canal_reproduccion), manager.getNotificationChannel(shown.getChannelId()).getName());
        player.seekToDefaultPosition(1);
        // Moving to item 1 updates the notification title straight away.
        assertEquals("Tdos", notifications.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        MediaSession session = service.getMediaSession();
        controller.destroy();
        assertTrue(session.impl.released);
        assertFalse(MediaSession.SESSION_ID_TO_SESSION_MAP.containsValue(session));
        // A fresh service is created so that tearDown has a live controller to destroy.
        controller = Robolectric.buildService(ServicioTele.class).create();
    }

    @Test
    public void keepsThePlaylistStateAndStopsOnTaskRemovedUnlessPlaying() throws Exception {
        queue(5000, "uno", "dos");
        service.setPlaying(true);
        await(player::isPlaying);
        PlaylistState state = PlayerState.playlist.getValue();
        assertEquals("Tdos", state.songs.get(1).title);
        assertEquals(0, state.currentIndex);
        assertTrue(state.playing);
        // While playing, removing the task does not stop the service. After a pause, it does.
        service.onTaskRemoved(null);
        assertFalse(shadowOf(service).isStoppedBySelf());
        service.setPlaying(false);
        assertFalse(PlayerState.playlist.getValue().playing);
        service.onTaskRemoved(null);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theResolverNeedsTheServerLink() throws Exception {
        DataSpec spec = new DataSpec(Uri.parse("onda://telefono/c/uno"), 0, 1, null, null, 0, -1, null, 0);
        PlayerState.server.setValue(new ServerLink("http://h:1", "a/b c"));
        // Uri.encode turns "/" into %2F and the space into %20 in the key.
        assertEquals("http://h:1/c/uno?llave=a%2Fb%20c", new PhoneUrlResolver().resolveDataSpec(spec).uri.toString());
        PlayerState.server.setValue(null);
        assertThrows(IOException.class, () -> new PhoneUrlResolver().resolveDataSpec(spec));
    }

    @Test
    public void aNewerPrefetchCancelsTheRunningOne() throws Exception {
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        server.stop(0);
        // This map blocks the request for lento until release is counted down, and asked signals
        // that the request has reached the server.
        server = Fixtures.serve(new HashMap<String, byte[]>(files) {
            @Override
            public byte[] get(Object path) {
                if (path.equals("/c/lento")) {
                    asked.countDown();
                    try {
                        release.await();
                    } catch (InterruptedException ignored) {
                    }
                }
                return files.get(path);
            }
        });
        PlayerState.server.setValue(new ServerLink(Fixtures.url(server), "k"));
        queue(200, "lento", "uno", "dos");
        asked.await();
        // Seeking to song 1 starts a newer prefetch while lento's read is blocked. That prefetch
        // cancels lento's job, so lento's file is never written.
        player.seekToDefaultPosition(1);
        release.countDown();
        await(() -> cached("uno") && cached("dos"));
        waitForPrefetch();
        assertFalse(cached("lento"));
    }
}
