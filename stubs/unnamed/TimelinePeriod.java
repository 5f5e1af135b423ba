/*
 * Stand-in for part of the media library: room to read one period of a timeline into.
 */
package unnamed;

public final class TimelinePeriod {
}
