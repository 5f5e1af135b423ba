/*
 * Warms the song cache with upcoming songs on its own thread. task is the running prefetch, which
 * a newer prefetch or the end of the session cancels; job is the song being written, whose
 * cancelled flag stops it.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class Prefetcher {
    public final CacheDataSourceFactory cacheFactory;
    public final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "onda-adelanto");
        thread.setDaemon(true);
        return thread;
    });
    public volatile Future task;
    public volatile PrefetchJob job;

    public Prefetcher(CacheDataSourceFactory cacheFactory) {
        this.cacheFactory = cacheFactory;
    }
}
