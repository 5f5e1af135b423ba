/*
 * Stand-in for part of the media library: run once a future is done, it hands the future's result,
 * or its failure, to a callback. Mode 0 is the only one used.
 */
package unnamed;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

public final class CallbackRunner implements Runnable {
    public final ListenableFuture<CommandResult> future;
    public final ActionCallback callback;

    public CallbackRunner(int mode, ListenableFuture<CommandResult> future, ActionCallback callback) {
        this.future = future;
        this.callback = callback;
    }

    @Override
    public void run() {
        CommandResult result;
        try {
            result = Futures.getDone(this.future);
        } catch (ExecutionException e) {
            this.callback.onFailure(e.getCause());
            return;
        } catch (RuntimeException e) {
            this.callback.onFailure(e);
            return;
        }
        this.callback.onSuccess(result);
    }
}
