/*
 * Stand-in for part of the media library: a posted job; mode 7, the only one used, tells an audio
 * listener that its track has been released.
 */
package unnamed;

public final class IndexedTask implements Runnable {
    public final AudioListener listener;

    public IndexedTask(int mode, AudioListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.onReleased();
    }
}
