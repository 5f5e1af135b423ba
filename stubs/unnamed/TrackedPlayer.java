/*
 * Stand-in for part of the media library: the player as seen by analytics, which reads its
 * timeline.
 */
package unnamed;

public interface TrackedPlayer {
    TimelineInfo getCurrentTimeline();
}
