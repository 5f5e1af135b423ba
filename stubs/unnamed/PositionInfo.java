/*
 * Stand-in for the media library's position info: an item index and a position in it.
 */
package unnamed;

public final class PositionInfo {
    public final int index;
    public final long positionMs;

    public PositionInfo(int index, long positionMs) {
        this.index = index;
        this.positionMs = positionMs;
    }
}
