/*
 * Stand-in for part of the media library: collects player events for analytics: it tracks the
 * period queue, stamps events with a period and sends them to its listeners.
 */
package unnamed;

public final class AnalyticsHub {
    public final PeriodQueueTracker queueTracker = new PeriodQueueTracker();
    public TrackedPlayer player;
    public final ListenerSet listeners = new ListenerSet();

    public EventStamp eventTime(PeriodKey period) {
        return new EventStamp(period);
    }

    public void dispatchEvent(EventStamp eventTime, int eventFlag, Object event) {
        this.listeners.sendEvent(eventFlag, event);
    }
}
