/*
 * Checks local copies of library internals: coroutine dispatching and job helpers, compose groups
 * and transforms, collection views and lists, small value classes, and decoder input and output
 * buffer queues. Each test wires stub subclasses or plain fields by hand and asserts the resulting
 * state, without running a real coroutine, composition or decoder.
 */
package unnamed;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import java.util.*;
import java.util.concurrent.*;

import kotlin.coroutines.*;
import kotlin.jvm.functions.*;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class LibraryCopiesTest {
    /**
     * Schedules a 1 ms timeout through the dispatcher and returns the name of the thread that ran
     * it, waiting at most 5 s.
     */
    private static String delayThread(LimitedDispatcher d) throws Exception {
        var name = new CompletableFuture<String>();
        d.invokeOnTimeout(1, () -> name.complete(Thread.currentThread().getName()), d);
        return name.get(5, SECONDS);
    }

    @Test
    public void coroutineCopies() throws Exception {
        var workers = new ArrayList<Runnable>();
        // The base dispatcher stores each worker runnable instead of running it, so the test
        // controls when the workers run.
        var base = new CoroutineDispatcher() {
            public void dispatch(CoroutineContext c, Runnable r) { workers.add(r); }
        };
        // With parallelism 2, five dispatches start only two workers, and running those drains all
        // five tasks; a sixth dispatch then starts a third worker, whose task has not run yet.
        var limited = new LimitedDispatcher(base, 2);
        var ran = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            limited.dispatch(limited, () -> ran.add(1));
        }
        workers.forEach(Runnable::run);
        limited.dispatch(limited, () -> ran.add(1));
        assertTrue(workers.size() == 3 && ran.size() == 5);
        var pool = ExecutorsKt.from(Executors.newScheduledThreadPool(1, r -> new Thread(r, "pool")));
        // The recording base gives no delay support, so timeouts run on the "DefaultDelay" thread;
        // over an executor-backed dispatcher they run on its "pool" thread.
        assertEquals("DefaultDelay pool", delayThread(limited) + " " + delayThread(new LimitedDispatcher(pool, 1)));
        var b = new BroadcastBuffer();
        b.head = 8;
        b.size = 3;
        CancellableTask mid = new CancellableTask(b, 9, 0, null), last = new CancellableTask(b, 10, 0, null);
        b.buffer = new Object[] {"x", mid, last, null};
        // The head is 8 and the size is 3, so the tasks have indices 8, 9 and 10. The first slot
        // holds "x" rather than the task at index 8, and disposing that task is expected to leave
        // "x" in place while mid and last clear their own slots.
        new CancellableTask(b, 8, 0, null).dispose();
        mid.dispose();
        last.dispose();
        assertArrayEquals(new Object[] {"x", null, null, null}, b.buffer);
        BaseJob parent = new BaseJob(true), live = new BaseJob(true);
        parent.attachParent(new BaseJob(false));
        live.attachParent(new BaseJob(true));
        // isEnded is expected to be true only for the job attached to a BaseJob(false).
        assertTrue(new ChainEndNode(parent).isEnded());
        assertFalse(new ChainEndNode(live).isEnded());
    }

    private static SourceInfoGroup group(Object... kids) {
        var g = new SourceInfoGroup();
        // A group with no children has null children rather than an empty list.
        g.children = kids.length == 0 ? null : new ArrayList<>(List.of(kids));
        return g;
    }

    private static Transform leaf(String name) {
        return new Transform() {
            // Each leaf applies the operation to itself and asks the policy about itself, so
            // composed transforms can be checked leaf by leaf.
            public Object apply(Function2 op, Object acc) { return op.invoke(acc, this); }
            public boolean accepts(Function1 policy) { return (Boolean) policy.invoke(this); }
            public String toString() { return name; }
        };
    }

    @Test
    public void composeCopies() {
        var calls = new ArrayList<>();
        var composer = new ComposeContext() {
            // Records every check and runs the group only when changed is true.
            public boolean shouldExecute(int flags, boolean changed) { return calls.add(flags + " " + changed) && changed; }
            public void skipGroup() { calls.add("skip"); }
        };
        Function4 body = (i, p, c, f) -> calls.add("" + i + p + f);
        var step = new ActionStep(7, body, "p");
        step.invoke(composer, 2);
        step.invoke(composer, 3);
        new ActionStep(body, 7, "p", 0).invoke(composer, 2);
        // Three invocations record only two shouldExecute checks, one skip and two body calls:
        // when changed is false the step skips its group instead of running the body.
        assertEquals(List.of("0 false", "skip", "1 true", "7p0", "7p1"), calls);
        var a = leaf("a");
        var abc = new ComposedTransform(new ComposedTransform(a, leaf("b")), leaf("c"));
        // A composed transform accepts only if every leaf accepts, so rejecting a alone makes the
        // whole chain reject; toString lists the nested leaves flat and in order.
        assertTrue(abc.accepts(t -> true) && !abc.accepts(t -> t != a));
        assertEquals("[a, b, c]", abc.toString());
        var list = new SourceNodeList(0) {
            public void prepare(Object key) {}
            public void start() {}
            public void stop() {}
            public Object create(Object key) { return null; }
            public void setListener(Object listener) {}
        };
        var target = new SourceInfoNode();
        // The target is found one level down inside a nested group, and a group with null children
        // still returns true. The list then holds three entries, the second with index 0 and the
        // third with index 5, the key passed in.
        assertTrue(list.findSource(5, group(new SourceInfoNode(), group(target)), target));
        assertTrue(list.findSource(5, group(), target));
        var entries = (List<SourceEntry>) list.children;
        assertTrue(entries.size() == 3 && entries.get(1).index == 0 && entries.get(2).index == 5);
    }

    @Test
    public void collectionCopies() {
        var once = new OnceSequence(SequencesKt.sequenceOf(1, 2));
        assertEquals(List.of(1, 2), SequencesKt.toList(once));
        // A second iteration of the sequence is expected to throw IllegalStateException.
        assertThrows(IllegalStateException.class, once::iterator);
        var m = new HashMapBuilder();
        m.put("a", 1);
        m.put("b", 2);
        m.put("c", 1);
        m.put("d", 3);
        var v = new ValuesView(m);
        assertEquals(List.of(1, 2, 1, 3), new ArrayList<>(v));
        // remove(1) drops only the first 1 (key a), remove(9) finds nothing, removeAll drops d,
        // and retainAll(1) then drops b, so only c is left.
        assertTrue(v.remove(1) && !v.remove(9) && v.removeAll(List.of(3)) && v.retainAll(List.of(1)));
        assertEquals(List.of("c"), m.keys);
        com.google.common.base.Function<Object, Object> tenfold = x -> (Integer) x * 10;
        var from = new ArrayList<>(List.of(1, 2, 3));
        // The iterator starts at index 3. previous() returns 30 and moves the cursor to 2, and
        // remove() then deletes 3 from the backing list, which now reads [10, 20] through the
        // mapping.
        ListIterator it = new MappedSequentialList(from, tenfold).listIterator(3);
        assertTrue(it.previous().equals(30) && it.hasPrevious() && it.nextIndex() == 2 && it.previousIndex() == 1);
        it.remove();
        assertEquals(List.of(10, 20), new MappedRandomAccessList(from, tenfold));
        // The list built with a capacity keeps repeated values: six adds plus 9 make seven, and
        // removing the value 7 leaves six with a 7 still at index 1. The no-argument list drops
        // repeats, so 5,7,4,6 gives four values with 6 last.
        LongArrayList plain = new LongArrayList(1), set = new LongArrayList();
        for (long x : new long[] {5, 7, 7, 4, 4, 6}) {
            plain.add(x);
            set.add(x);
        }
        plain.addAll(new long[] {9});
        plain.remove(7);
        assertTrue(plain.size == 6 && plain.get(1) == 7 && plain.get(5) == 9 && set.size == 4 && set.get(3) == 6);
    }

    @Test
    public void valueCopies() {
        // Only children whose ids pass the filter are selected: id 2 is filtered out, which leaves
        // {1}.
        var f = new FilteredTracks(new TreeNode(0, "m", List.of(new TreeNode(1, 0, null), new TreeNode(2, 0, null))), id -> id != 2);
        assertEquals(Set.of(1), f.selected);
        // Two equal but separate strings show that bindings compare their sources by identity, not
        // by equals.
        Object s1 = new String("s"), s2 = new String("s");
        var b1 = new InstanceBinding(s1);
        var n = (BindingNode) b1.createInstance();
        n.enabled = false;
        // Updating with another binding swaps the node's source to s2 and enables the node again.
        new InstanceBinding(s2).updateInstance(n);
        assertTrue(n.enabled && n.source == s2 && b1.equals(new InstanceBinding(s1)) && !b1.equals(new InstanceBinding(s2)));
        var registry = new StateRegistry();
        // Repeated class names are saved once each, in first-seen order.
        new RestorableClassesProvider(registry).restorableClasses.addAll(List.of("B", "A", "B"));
        var source = (SavedStateSource) registry.providers.get("androidx.savedstate.Restarter");
        assertEquals(List.of("B", "A"), source.saveState().getStringArrayList("classes_to_restore"));
        // Language tags are normalised to lower case with a hyphen, so "EN_us" and "en-US" are
        // equal, hash alike and print as en-us.
        LocalizedString a = new LocalizedString("EN_us", "hi"), b = new LocalizedString("en-US", "hi");
        assertTrue(a.equals(b) && a.hashCode() == b.hashCode() && !a.equals(new LocalizedString("es", "hi")));
        assertEquals("{ lang=en-us, 'hi' }", a.toString());
    }

    @Test
    public void decoderBuffers() {
        var heap = new DecoderInputBuffer(1);
        heap.ensureSpaceFor(4);
        heap.data.putShort((short) 0x0102);
        // Two bytes have been written, so a second request for 4 more bytes grows the capacity to
        // 6; after the flip the limit is the 3 bytes written.
        heap.ensureSpaceFor(4);
        heap.data.put((byte) 3);
        heap.flipBuffers();
        assertTrue(heap.data.capacity() == 6 && heap.data.limit() == 3 && heap.data.getShort() == 0x0102);
        // A buffer created with 0 cannot grow, so the request fails with the capacity and the
        // requested size in its message.
        assertEquals("Buffer too small (0 < 9)", assertThrows(BufferTooSmallException.class, () -> new DecoderInputBuffer(0).ensureSpaceFor(9)).getMessage());
        var decoded = new ArrayList<Long>();
        var q = new DecoderBufferQueue() {
            public void decodeInputBuffer(QueuedInputBuffer in) { decoded.add(in.timeUs); }
            // Reports no output once two buffers have been decoded, which keeps the later inputs
            // queued.
            public boolean hasDecodedOutput() { return decoded.size() != 2; }
            public DecodedOutput createOutputBuffer() { return new DecodedOutput() {}; }
        };
        q.setMinimumOutputTime(1000);
        // 500 is early; -4000 ends the stream.
        for (long t : new long[] {500, 1000, 1500, -4000, 2500, 5000, 5000, 5000, 5000, 5000, 5000}) {
            var in = (QueuedInputBuffer) q.dequeueInputBuffer();
            in.timeUs = Math.abs(t);
            in.flags = t < 0 ? 4 : 0;
            q.releaseInputBuffer(in);
        }
        // Every input slot is in use, so no more input buffers are handed out.
        assertNull(q.dequeueInputBuffer());
        // At read position 1200 only the 1000 µs buffer is returned; the 500 µs buffer fell below
        // the minimum output time and was never decoded.
        q.setReadPosition(1200);
        var first = q.dequeueOutputBuffer();
        assertTrue(q.dequeueOutputBuffer() == null && first.timeUs == 1000 && first.output != null);
        q.setReadPosition(5000);
        // At 5000 the end-of-stream buffer comes out flagged 4 with no output, and only 1000 and
        // 1500 were decoded.
        var end = q.dequeueOutputBuffer();
        assertTrue(end.hasFlag(4) && end.output == null && q.dequeueOutputBuffer() == null && decoded.equals(List.of(1000L, 1500L)));
    }
}
