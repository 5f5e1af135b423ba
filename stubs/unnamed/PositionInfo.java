/*
 * Stand-in for the media library's position info: the player passes an item index and a position
 * in it, which no listener here reads.
 */
package unnamed;

public final class PositionInfo {
    public PositionInfo(int index, long positionMs) {
    }
}
