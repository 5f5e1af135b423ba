/*
 * Stand-in for part of the media library: a batch of cues with their timing, handed to a cue
 * source.
 */
package unnamed;

public final class CueInput {
}
