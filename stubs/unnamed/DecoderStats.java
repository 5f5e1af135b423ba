/*
 * Stand-in for part of the media library: a decoder's stats object, used here only as the monitor
 * that its readers acquire; it holds no counters.
 */
package unnamed;

public final class DecoderStats {
}
