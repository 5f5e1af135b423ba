/*
 * One line of synced lyrics and the time, in milliseconds, at which it starts.
 */
package unnamed;

public final class TimedLine {
    public final long timeMs;
    public final String text;

    public TimedLine(long timeMs, String text) {
        this.timeMs = timeMs;
        this.text = text;
    }
}
