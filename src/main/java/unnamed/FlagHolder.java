/*
 * A flag one thread sets for another to read later; a link session sets it when the phone says
 * goodbye.
 */
package unnamed;

public final class FlagHolder {
    public volatile boolean value;
}
