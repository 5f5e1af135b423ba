/*
 * A subscription to an EventSource: it records the source it subscribes to, and once disposed it
 * is not subscribed any more.
 */
package unnamed;

public final class Subscription {
    public volatile boolean disposed;
    public EventSource source;
}
