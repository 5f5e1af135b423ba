/*
 * A source of events that a Subscription subscribes to.
 */
package unnamed;

public interface EventSource {
    void subscribe(Subscription subscription);
}
