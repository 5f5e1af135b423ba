/*
 * Stand-in for part of the media library: the analytics copy of the play queue, with its playing,
 * reading and current periods and the latest timeline.
 */
package unnamed;

import com.google.common.collect.ImmutableList;

public final class PeriodQueueTracker {
    public ImmutableList<PeriodKey> queue = ImmutableList.of();
    public PeriodKey playingPeriod;
    public PeriodKey readingPeriod;
    public PeriodKey currentPeriod;
    public final TimelinePeriod period = new TimelinePeriod();
    public TimelineInfo timeline;

    /** The player is at the playing period while the queue holds it; otherwise it is unknown. */
    public static PeriodKey findCurrentPeriod(TrackedPlayer player, ImmutableList<PeriodKey> queue, PeriodKey playingPeriod, TimelinePeriod period) {
        return queue.contains(playingPeriod) ? playingPeriod : null;
    }

    public void updateTimelines(TimelineInfo timeline) {
        this.timeline = timeline;
    }
}
