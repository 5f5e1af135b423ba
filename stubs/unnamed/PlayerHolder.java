/*
 * Stand-in for part of the media library: holds the player state the renderer callbacks update.
 */
package unnamed;

public final class PlayerHolder {
    public PlayerCore player;
}
