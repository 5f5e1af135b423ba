/*
 * Stand-in for part of the media library: identifies one media period of the play queue.
 */
package unnamed;

public final class PeriodKey {
}
