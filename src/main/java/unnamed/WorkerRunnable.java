/*
 * A LimitedDispatcher worker (mode 3, the only one used): runs its first task, then takes queued
 * tasks until pollTask returns null, which has given the worker slot back. A task that throws goes
 * to the coroutine exception handling and the worker carries on, so the slot is never lost.
 */
package unnamed;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

public final class WorkerRunnable implements Runnable {
    private final LimitedDispatcher owner;
    private Runnable task;

    public WorkerRunnable(int mode, LimitedDispatcher owner, Runnable task, boolean flag) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        for (; this.task != null; this.task = this.owner.pollTask()) {
            try {
                this.task.run();
            } catch (Throwable error) {
                CoroutineExceptionHandlerKt.handleCoroutineException(EmptyCoroutineContext.INSTANCE, error);
            }
        }
    }
}
