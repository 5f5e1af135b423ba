/*
 * Stand-in for part of the media library: a player listener that a session puts on the player
 * through its player wrapper.
 */
package unnamed;

public interface WrapperListener extends PlayerEventListener {
}
