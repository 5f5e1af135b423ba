/*
 * Stand-in for a settable future that the media library uses: it holds one outcome in value, and
 * only the first one set counts. value is null while pending, then the result, an
 * ExecutionException holding the failure, or a CancellationException once cancelled.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public final class SettableResult {
    public volatile Object value;
    private boolean done;

    public boolean setResult(Object result) {
        return settle(result);
    }

    public boolean setException(Throwable error) {
        return settle(new ExecutionException(error));
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return settle(new CancellationException());
    }

    private synchronized boolean settle(Object outcome) {
        if (this.done) {
            return false;
        }
        this.done = true;
        this.value = outcome;
        return true;
    }
}
