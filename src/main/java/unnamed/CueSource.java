/*
 * A contract for a time-indexed cue source: look up the cues at a time, step to the next or
 * previous event time, skip input data, release data up to a time and clear state.
 */
package unnamed;

import com.google.common.collect.ImmutableList;

public interface CueSource {
    ImmutableList getCues(long timeUs);

    long getNextEventTime(long timeUs);

    boolean skipData(CueInput input, long timeUs);

    void clear();

    long getPreviousEventTime(long timeUs);

    void release(long timeUs);
}
