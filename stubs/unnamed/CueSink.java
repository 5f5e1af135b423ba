/*
 * Stand-in for part of the media library: where the player sends the cues it decoded.
 */
package unnamed;

public interface CueSink {
    void onCues(CueGroupData cues);
}
