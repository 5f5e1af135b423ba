/*
 * Stand-in for the media library's timeline: the player passes a snapshot of its items, which no
 * listener here reads.
 */
package unnamed;

import com.google.common.collect.ImmutableList;

public final class TimelineInfo {
    public TimelineInfo(ImmutableList<TrackItem> items) {
    }
}
