/*
 * Stand-in for part of the media library: the cues to show at one time.
 */
package unnamed;

public final class CueGroupData {
}
