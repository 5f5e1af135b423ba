/*
 * Caps how many of its queued tasks run at once on an underlying CoroutineDispatcher. dispatch queues
 * the block and, when a worker slot is free, claims one and hands a WorkerRunnable to the
 * underlying dispatcher; pollTask then feeds queued tasks to workers and gives the slot back once
 * the queue is empty. The shared state is runningWorkers, read through Unsafe and changed through
 * the field updater, and lock makes claiming and releasing a slot atomic with the checks around
 * it. Delay and timeout calls go to the wrapped dispatcher when it is a Delay, and to
 * DefaultDelay.instance otherwise.
 */
package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.DisposableHandle;

public final class LimitedDispatcher extends CoroutineDispatcher implements Delay {
    /**
     * Both the updater and the Unsafe offset below find the volatile field by its string name, so
     * renaming that field makes class initialisation fail.
     */
    public static final AtomicIntegerFieldUpdater runningWorkersUpdater = AtomicIntegerFieldUpdater.newUpdater(LimitedDispatcher.class, "runningWorkers$volatile");
    public static final long runningWorkersOffset;
    public final Delay delegate;
    public final CoroutineDispatcher dispatcher;
    private volatile int runningWorkers$volatile;
    public final int parallelism;
    public final ConcurrentLinkedQueue queue;
    public final Object lock;

    static {
        try {
            runningWorkersOffset = UnsafeAccess.UNSAFE.objectFieldOffset(LimitedDispatcher.class.getDeclaredField("runningWorkers$volatile"));
        } catch (Throwable e) {
            // Rethrows the reflection failure as-is, without wrapping, through the unchecked-cast
            // trick in sneakyThrow.
            throw sneakyThrow(e);
        }
    }

    public LimitedDispatcher(CoroutineDispatcher dispatcher, int parallelism) {
        this.dispatcher = dispatcher;
        this.parallelism = parallelism;
        Delay delay = dispatcher instanceof Delay ? (Delay) dispatcher : null;
        this.delegate = delay == null ? DefaultDelay.instance : delay;
        this.queue = new ConcurrentLinkedQueue();
        this.lock = new Object();
    }

    @Override
    public final void scheduleResumeAfterDelay(long timeMillis, CancellableContinuation continuation) {
        this.delegate.scheduleResumeAfterDelay(timeMillis, continuation);
    }

    @Override
    public final DisposableHandle invokeOnTimeout(long timeMillis, Runnable runnable, CoroutineContext context) {
        return this.delegate.invokeOnTimeout(timeMillis, runnable, context);
    }

    @Override
    public final void dispatch(CoroutineContext context, Runnable block) {
        this.queue.add(block);
        // The block is queued before the count is checked, so if no slot is free a running worker
        // still picks it up through pollTask. The unlocked read is only a fast path, and
        // tryAcquireWorker re-checks under the lock so the count never exceeds parallelism.
        if (UnsafeAccess.UNSAFE.getIntVolatile(this, runningWorkersOffset) < this.parallelism && tryAcquireWorker()) {
            // The new worker starts with whatever task is polled first, not necessarily block. If
            // other workers already drained the queue, pollTask has already given the slot back
            // and nothing is dispatched.
            final Runnable task = pollTask();
            if (task == null) {
                return;
            }
            this.dispatcher.dispatch(this, new WorkerRunnable(3, this, task, false));
        }
    }

    @Override
    public final void dispatchYield(CoroutineContext context, Runnable block) {
        this.queue.add(block);
        // Same slot logic as dispatch, except the worker goes through the underlying
        // dispatchYield.
        if (UnsafeAccess.UNSAFE.getIntVolatile(this, runningWorkersOffset) < this.parallelism && tryAcquireWorker()) {
            final Runnable task = pollTask();
            if (task == null) {
                return;
            }
            this.dispatcher.dispatchYield(this, new WorkerRunnable(3, this, task, false));
        }
    }

    // Takes the next task; releases the worker slot when the queue stays empty.
    public final Runnable pollTask() {
        while (true) {
            Runnable runnable = (Runnable) this.queue.poll();
            if (runnable != null) {
                return runnable;
            }
            // The decrement and the empty check happen together under the lock. A task queued
            // before the check is seen here, and the slot is taken back so the loop polls again. A
            // task queued after the check finds the lowered count, so its own dispatch call starts
            // a new worker.
            synchronized (this.lock) {
                runningWorkersUpdater.decrementAndGet(this);
                if (this.queue.size() == 0) {
                    return null;
                }
                runningWorkersUpdater.incrementAndGet(this);
            }
        }
    }

    public final boolean tryAcquireWorker() {
        synchronized (this.lock) {
            // Returns false at the limit, for example when 4 workers run with parallelism 4, and
            // increments the count only below it.
            if (UnsafeAccess.UNSAFE.getIntVolatile(this, runningWorkersOffset) >= this.parallelism) {
                return false;
            }
            runningWorkersUpdater.incrementAndGet(this);
            return true;
        }
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.dispatcher);
        sb.append(".limitedParallelism(");
        // Produces the wrapped dispatcher's text followed by ".limitedParallelism(", the
        // parallelism value and a closing ')'.
        return Helpers.appendAndFinish(sb, this.parallelism, ')');
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
