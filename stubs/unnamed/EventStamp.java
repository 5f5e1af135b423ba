/*
 * Stand-in for part of the media library: the stamp of an analytics event, the period it belongs
 * to.
 */
package unnamed;

public final class EventStamp {
    public final PeriodKey period;

    public EventStamp(PeriodKey period) {
        this.period = period;
    }
}
