/*
 * Passes a font load's outcome on to a LoaderCallback, then shuts down the executor the load ran
 * on.
 */
package unnamed;

import java.util.concurrent.ThreadPoolExecutor;

public final class ExecutorCallback extends LoaderCallback {
    private final LoaderCallback callback;
    private final ThreadPoolExecutor executor;

    public ExecutorCallback(LoaderCallback callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void onFailed(Throwable error) {
        try {
            this.callback.onFailed(error);
        } finally {
            this.executor.shutdown();
        }
    }
}
