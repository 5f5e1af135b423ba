/*
 * The delay source for a LimitedDispatcher whose dispatcher has none: a dispatcher over one
 * scheduled daemon thread, which kotlinx.coroutines makes a Delay that schedules on that thread.
 */
package unnamed;

import java.util.concurrent.Executors;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.ExecutorsKt;

public final class DefaultDelay {
    public static final Delay instance = (Delay) ExecutorsKt.from(Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "DefaultDelay");
        thread.setDaemon(true);
        return thread;
    }));
}
