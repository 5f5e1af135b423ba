/*
 * Stand-in for part of the media library: what a decoder makes of its input (such as subtitles);
 * each decoder supplies its own.
 */
package unnamed;

public interface DecodedOutput {
}
