/*
 * Stand-in for part of the media library: the player's callbacks from its renderers, which reach
 * the player through a holder.
 */
package unnamed;

public final class PlayerCallbacks {
    public PlayerHolder holder;
}
