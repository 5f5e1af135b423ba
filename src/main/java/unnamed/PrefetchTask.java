/*
 * Fills the cache with each spec in turn through the cache factory, one PrefetchJob at a time.
 * It stops when its job is cancelled or its thread interrupted; a song that fails to load is
 * skipped.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

public final class PrefetchTask implements Runnable {
    public final List<DataSpec> specs;
    public final Prefetcher prefetcher;

    public PrefetchTask(List<DataSpec> specs, Prefetcher prefetcher) {
        this.specs = specs;
        this.prefetcher = prefetcher;
    }

    @Override
    public final void run() {
        for (DataSpec spec : this.specs) {
            PrefetchJob job = new PrefetchJob(this.prefetcher.cacheFactory.createDataSource(), spec);
            this.prefetcher.job = job;
            try {
                job.cache();
            } catch (IOException ignored) {
            }
            if (job.cancelled || Thread.currentThread().isInterrupted()) {
                return;
            }
        }
    }
}
