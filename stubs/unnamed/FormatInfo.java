/*
 * Stand-in for part of the media library: the format of a track or of decoded samples, with the
 * metadata found in it.
 */
package unnamed;

public final class FormatInfo {
    public MediaTags metadata;
}
