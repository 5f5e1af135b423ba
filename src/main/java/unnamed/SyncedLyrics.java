/*
 * Lyrics whose lines carry the time at which they are sung, sorted by time.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SyncedLyrics extends Lyrics {
    public final List<TimedLine> lines;

    public SyncedLyrics(List<TimedLine> lines) {
        super(CollectionsKt.joinToString(lines, "\n", "", "", -1, "...", line -> line.text));
        this.lines = lines;
    }
}
