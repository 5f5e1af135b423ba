/*
 * One song of the queue as the phone describes it. gain scales the volume; a song whose
 * sequenceId is that of the song before it and whose sequencePosition follows it continues the
 * same sequence and plays on without a crossfade (sequenceId -1: no sequence). durationMs, startMs
 * and peak are carried with their defaults; nothing reads them.
 */
package unnamed;

public final class SongEntry {
    public final String id;
    public final String title;
    public final String artist;
    public final String album;
    public final long durationMs;
    public final long startMs;
    public final float gain;
    public final float peak;
    public final long sequenceId;
    public final int sequencePosition;

    public SongEntry(String id, String title, String artist, String album, long durationMs, long startMs, float gain, float peak, long sequenceId, int sequencePosition) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.durationMs = durationMs;
        this.startMs = startMs;
        this.gain = gain;
        this.peak = peak;
        this.sequenceId = sequenceId;
        this.sequencePosition = sequencePosition;
    }
}
