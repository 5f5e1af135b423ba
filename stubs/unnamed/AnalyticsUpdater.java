/*
 * Stand-in for part of the media library: the play queue side that keeps the analytics hub up to
 * date.
 */
package unnamed;

public final class AnalyticsUpdater {
    public AnalyticsHub analytics;
}
