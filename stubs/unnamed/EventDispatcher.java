/*
 * Stand-in for part of the media library: sends media events for one window and period, held
 * here.
 */
package unnamed;

public final class EventDispatcher {
    public int windowIndex;
    public PeriodKey periodKey;
}
