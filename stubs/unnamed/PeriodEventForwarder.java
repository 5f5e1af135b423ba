/*
 * Stand-in for part of the media library: passes the events of a child period on to its owning
 * source's listener.
 */
package unnamed;

public final class PeriodEventForwarder {
    public MediaEventSource owner;
}
