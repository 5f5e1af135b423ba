/*
 * Stand-in for part of the media library: the counters a decoder keeps, guarded by their own
 * monitor.
 */
package unnamed;

public final class DecoderStats {
}
