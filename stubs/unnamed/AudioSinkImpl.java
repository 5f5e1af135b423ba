/*
 * Stand-in for part of the media library: the audio output's shared release state: a lock, the
 * number of track releases still running, and the executor they run on.
 */
package unnamed;

import java.util.concurrent.ExecutorService;

public final class AudioSinkImpl {
    public static final Object releaseLock = new Object();
    public static int pendingReleases;
    public static ExecutorService releaseExecutor;
}
