/*
 * Calls TaskRunnable.run directly on the test thread for several type codes, each against small
 * hand-built target and argument objects. Results are recorded in order into got and checked by
 * index.
 */
package unnamed;

import static org.junit.Assert.*;

import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.google.common.util.concurrent.SettableFuture;

import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnableLibraryTest {
    /**
     * Filled in call order; the later assertions depend on the exact indexes.
     */
    private final List<Object> got = new ArrayList<>();

    private static void run(int type, Object target, Object arg) {
        // Runs synchronously on the caller, so effects are visible as soon as run returns.
        new TaskRunnable(type, target, arg).run();
    }

    @Test
    public void cancelFutureAndSubscribe() {
        var owner = new SettableResult();
        var future = SettableFuture.create();
        run(2, owner, future);
        assertFalse(future.isCancelled());
        owner.cancel(false);
        // The first run left the future alone while the owner was live; after owner.cancel(false)
        // the same call cancels it.
        run(2, owner, future);
        assertTrue(future.isCancelled());
        Subscription live = new Subscription(), disposed = new Subscription();
        disposed.disposed = true;
        EventSource source = got::add;
        run(10, live, source);
        run(10, disposed, source);
        // Type 10 sets the source only on the live subscription and hands that subscription to the
        // source; the disposed one is skipped.
        assertTrue(live.source == source && disposed.source == null && got.equals(List.of(live)));
    }

    @Test
    public void playerCallbacks() {
        var callbacks = new PlayerCallbacks();
        callbacks.holder = new PlayerHolder();
        var core = callbacks.holder.player = new PlayerCore();
        var listener = new ListenerSet.Listener() {
            // Also records core.videoSize at call time, to show the size is already stored when
            // the event goes out.
            public void onEvent(int flag, Object event) { got.addAll(List.of(flag, event, core.videoSize)); }
        };
        core.listeners.add(listener);
        core.analytics.listeners.add(listener);
        core.cueSink = got::add;
        // Set so the stamp that type 4 sends carries this period.
        var reading = core.analytics.queueTracker.readingPeriod = new PeriodKey();
        var size = new VideoSizeInfo();
        var stats = new DecoderStats();
        var cues = new CueGroupData();
        run(3, callbacks, size);
        run(4, callbacks, stats);
        run(5, callbacks, cues);
        // Type 3 adds [25, event, size] at 0–2, type 4 adds [1020, stamp, size] at 3–5, and the
        // cue sink adds the cues at 6.
        var event = (VideoSizeEvent) got.get(1);
        var stamped = (CallbackLambda) got.get(4);
        assertTrue(event.videoSize == size && got.get(2) == size && stamped.stats == stats && stamped.eventTime.period == reading && got.get(6) == cues);
        assertEquals(List.of(25, 1020), List.of(got.get(0), got.get(3)));
    }

    @Test
    public void releaseLocksOnOwnThreads() throws Exception {
        var context = RuntimeEnvironment.getApplication();
        var wake = context.getSystemService(PowerManager.class).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "t");
        var wifi = context.getSystemService(WifiManager.class).createWifiLock("t");
        wake.acquire();
        wifi.acquire();
        LockScheduler w = new LockScheduler(), f = new LockScheduler();
        w.manager = new LockManager();
        w.manager.lock = wake;
        f.manager = new LockManager();
        f.manager.lock = wifi;
        var on = new AtomicBoolean(true);
        synchronized (w.manager) {
            // Inside these blocks types 6 and 8 return while both locks are still held; the await
            // below sees them released only once the monitors are freed.
            synchronized (f.manager) {
                run(6, w, on);
                run(8, f, on);
                assertTrue(wake.isHeld() && wifi.isHeld());
            }
        }
        Fixtures.await(() -> !wake.isHeld() && !wifi.isHeld());
    }
}
