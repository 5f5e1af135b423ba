/*
 * Stand-in for part of the media library: the crypto info of a sample buffer. Nothing played here
 * is encrypted, so it holds nothing.
 */
package unnamed;

public final class CryptoData {
}
