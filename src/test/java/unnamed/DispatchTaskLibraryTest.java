/*
 * Exercises DispatchTask as a runnable whose integer type chooses among unrelated jobs. These
 * include releasing audio tracks, forwarding media and load events, reporting a missing emoji font
 * provider, attaching playback metrics, sending custom session commands, updating an analytics
 * queue, session lifecycle tasks and future transforms. Each test builds the target, data and
 * extra objects for one type, runs the task on the test thread and checks the side effects
 * collected in got or left on the objects.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioTrack;
import android.os.*;
import android.view.KeyEvent;

import com.google.common.util.concurrent.*;

import java.io.IOException;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Consumer;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class DispatchTaskLibraryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Object> got = new ArrayList<>();

    private static void run(Object target, Object data, Object extra, int type) {
        new DispatchTask(target, data, extra, type).run();
    }

    @Test
    public void releaseAudioTracks() {
        var executor = AudioSinkImpl.releaseExecutor = Executors.newSingleThreadExecutor();
        // With two releases pending, the test expects the release executor to be shut down and its
        // static field cleared once both have run.
        AudioSinkImpl.pendingReleases = 2;
        AudioTrack a = new AudioTrack(3, 8000, 4, 2, 1024, 1), b = new AudioTrack(3, 8000, 4, 2, 1024, 1);
        run(a, main, (AudioListener) () -> got.add(a), 0);
        run(b, main, (AudioListener) () -> got.add(b), 0);
        // The listeners are called through the main handler, so nothing reaches got until the main
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(got.equals(List.of(a, b)) && executor.isShutdown() && AudioSinkImpl.releaseExecutor == null);
        assertTrue(a.getState() == AudioTrack.STATE_UNINITIALIZED && b.getState() == AudioTrack.STATE_UNINITIALIZED);
    }

    @Test
    public void forwardMediaEvents() {
        var listener = new MediaEventListener() {
            public void onError(int w, PeriodKey p, Exception e) { got.addAll(List.of(p, e)); }
            public void onMediaData(int w, PeriodKey p, MediaData d) { got.addAll(List.of(p, d)); }
            public void onLoadInfo(int w, PeriodKey p, LoadInfo l) { got.addAll(List.of(p, l)); }
        };
        var events = new EventDispatcher();
        var k = events.periodKey = new PeriodKey();
        var forwarder = new PeriodEventForwarder();
        forwarder.owner = new MediaEventSource();
        forwarder.owner.listener = listener;
        var at = android.util.Pair.create(0, k);
        var e = new Exception();
        var d = new MediaData();
        var l = new LoadInfo();
        // Types 2 and 3 pass the dispatcher's own periodKey along with the exception or media
        // data; types 11 to 13 take the key from the second element of the pair.
        run(events, listener, e, 2);
        run(events, listener, d, 3);
        run(forwarder, at, e, 11);
        run(forwarder, at, l, 12);
        run(forwarder, at, d, 13);
        assertEquals(List.of(k, e, k, d, k, e, k, l, k, d), got);
    }

    @Test
    public void reportFontProviderMissing() {
        var pool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // Robolectric offers no emoji font provider, so type 4 is expected to report a failure
        // whose message contains "not available" and to shut down the pool.
        run(new EmojiLoaderContext(context), new LoaderCallback() {
            public void onFailed(Throwable error) { got.add(error.getMessage()); }
        }, pool, 4);
        assertTrue(pool.isShutdown() && got.get(0).toString().contains("not available"));
    }

    @Test
    public void attachPlaybackMetricsOnce() {
        var core = new PlayerCore();
        var id = new PlayerIdentity();
        // Type 5 registers a metrics listener on the player core, and that listener's session id
        // is expected to be copied into the identity's log session holder.
        run(context, core, id, 5);
        var metrics = (MetricsListener) core.analytics.listeners.iterator().next();
        assertEquals(metrics.playbackSession.getSessionId(), id.logSessionHolder.sessionId);
    }

    @Test
    public void sendCustomAction() {
        boolean[] connected = {true};
        var controller = new SessionController(new ControllerImpl() {
            public boolean isConnected() { return connected[0]; }
            public CommandSet getAvailableCommands() { return new CommandSet(Set.of(new CommandSpec("offered", null))); }
            public ListenableFuture<CommandResult> sendCustomCommand(CommandSpec c, Bundle e) {
                got.add(c.action);
                return Futures.immediateFuture(new CommandResult(0));
            }
        });
        // An action goes out when the controller offers it or when it is in
        // CommandRules.allowedActions; "unknown" is neither, and a disconnected controller sends
        // nothing. The static entry is removed afterwards so that it does not leak into other
        // tests.
        CommandRules.allowedActions.add("allowed");
        for (String action : List.of("offered", "unknown", "allowed")) {
            new DispatchTask(null, controller, action, Bundle.EMPTY).run();
        }
        connected[0] = false;
        new DispatchTask(null, controller, "allowed", Bundle.EMPTY).run();
        CommandRules.allowedActions.remove("allowed");
        assertEquals(List.of("offered", "allowed"), got);
    }

    @Test
    public void updateAnalyticsQueue() {
        var updater = new AnalyticsUpdater();
        var hub = updater.analytics = new AnalyticsHub();
        var timeline = new TimelineInfo(null);
        hub.player = () -> timeline;
        PeriodKey p1 = new PeriodKey(), p2 = new PeriodKey();
        var queue = List.of(p1, p2);
        var t = hub.queueTracker;
        // Type 7 fills the tracker from the queue source: the first period becomes both the
        // playing and the current period, the extra p2 becomes the reading period, and the
        // timeline comes from hub.player.
        run(updater, (QueueSource) () -> queue, p2, 7);
        assertTrue(t.queue.equals(queue) && t.playingPeriod == p1 && t.readingPeriod == p2 && t.currentPeriod == p1 && t.timeline == timeline);
    }

    @Test
    public void sessionTasks() {
        var s = new SessionImpl();
        s.appHandler = main;
        var args = new SessionTaskArgs();
        // Type 1 only hands args to the consumer, before any player exists.
        run((Consumer<SessionTaskArgs>) got::add, s, args, 1);
        var wrapper = s.playerWrapper = new PlayerWrapper(new AudioPlayer(new PlayerBuilder(context)));
        s.stub = new SessionStub(s);
        s.legacyStub = new SessionStub(s);
        var button = new ButtonEventHandler();
        button.session = s;
        var client = s.notificationClient = new ClientInfo();
        var pause = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
        wrapper.player.setPlayWhenReady(true);
        // The notification client has no callback, so the pause key is applied straight to the
        // player.
        run(button, client, pause, 9);
        assertFalse(wrapper.player.getPlayWhenReady());
        client = new ClientInfo();
        client.callback = new ClientCallback() {};
        button.pending = () -> {};
        // With a client that has a callback and with a pending action set, the test expects the
        // player to be playing afterwards and pending cleared.
        run(button, client, pause, 9);
        assertTrue(wrapper.player.getPlayWhenReady() && button.pending == null);
        // Type 10 with null data hands the session's player wrapper to the consumer.
        run(s, null, (Consumer<PlayerWrapper>) got::add, 10);
        WrapperListener outer = new WrapperListener() {}, inner = new WrapperListener() {};
        s.wrapperListener = outer;
        wrapper.listeners.put(outer, inner);
        wrapper.player.listeners.add(inner);
        var done = new java.util.concurrent.atomic.AtomicBoolean();
        var latch = new CountDownLatch(2);
        // Type 8 releases both stubs and removes each listener pair. A second run with the same
        // flag leaves the stubs alone, yet the latch of 2 still reaches 0, so each run counts it
        // down.
        run(s, done, latch, 8);
        assertTrue(s.stub.released && s.legacyStub.released && wrapper.listeners.isEmpty() && wrapper.player.listeners.isEmpty());
        s.stub.released = false;
        run(s, done, latch, 8);
        assertTrue(!s.stub.released && latch.getCount() == 0 && got.equals(List.of(args, wrapper)));
    }

    @Test
    public void futures() {
        for (var source : List.of(Futures.immediateFuture("abc"), Futures.immediateFailedFuture(new IOException()), Futures.immediateCancelledFuture())) {
            var result = new SettableResult();
            // Type 18 maps a result through the function: "abc" gives the Integer 3. A failed
            // source leaves an ExecutionException whose cause is the IOException, and a cancelled
            // one leaves a CancellationException directly.
            run(source, result, (com.google.common.base.Function<Object, Object>) x -> ((String) x).length(), 18);
            got.add(result.value instanceof ExecutionException ? ((Exception) result.value).getCause().getClass() : result.value.getClass());
        }
        assertEquals(List.of(Integer.class, IOException.class, CancellationException.class), got);
        var ok = new CommandResult(0);
        SettableResult result = new SettableResult(), cancelled = new SettableResult(), failed = new SettableResult();
        cancelled.cancel(false);
        // Type 99 sets ok on the result. Only one of the two consumer runs adds to got, which
        // grows from 3 to 4, and a null consumer leaves an ExecutionException caused by a
        // NullPointerException.
        run(result, new PostedTask(9, got::add, null), ok, 99);
        run(cancelled, new PostedTask(9, got::add, null), ok, 99);
        run(failed, new PostedTask(9, null, null), ok, 99);
        assertTrue(result.value == ok && got.size() == 4 && ((Exception) failed.value).getCause() instanceof NullPointerException);
    }
}
