/*
 * Stand-in for part of the media library: a set of listeners that sends each event, with its event
 * flag, to every listener in it.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArraySet;

public final class ListenerSet extends CopyOnWriteArraySet<ListenerSet.Listener> {
    /** Receives events; by default it ignores them. */
    public interface Listener {
        default void onEvent(int eventFlag, Object event) {
        }
    }

    public void sendEvent(int eventFlag, Object event) {
        for (Listener listener : this) {
            listener.onEvent(eventFlag, event);
        }
    }
}
