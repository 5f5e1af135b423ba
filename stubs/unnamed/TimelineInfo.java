/*
 * Stand-in for the media library's timeline: a snapshot of the player's items.
 */
package unnamed;

import com.google.common.collect.ImmutableList;

public final class TimelineInfo {
    public final ImmutableList<TrackItem> items;

    public TimelineInfo(ImmutableList<TrackItem> items) {
        this.items = items;
    }
}
