/*
 * A snapshot of the queue for the screen: its songs, the current index (-1 when empty), whether it
 * plays or buffers, and the position.
 */
package unnamed;

import java.util.List;

public final class PlaylistState {
    public final List<SongEntry> songs;
    public final int currentIndex;
    public final boolean playing;
    public final boolean buffering;
    public final long positionMs;

    public PlaylistState(List<SongEntry> songs, int currentIndex, boolean playing, boolean buffering, long positionMs) {
        this.songs = songs;
        this.currentIndex = currentIndex;
        this.playing = playing;
        this.buffering = buffering;
        this.positionMs = positionMs;
    }
}
