/*
 * Stand-in for the media library's media item: an id, where its bytes are read from and its
 * metadata; the (here empty) clipping, live and request settings are taken and not kept.
 */
package unnamed;

import android.net.Uri;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.UUID;

public final class TrackItem {
    public final String mediaId;
    public final LocalConfiguration localConfiguration;
    public final TrackMetadata metadata;

    public TrackItem(String mediaId, Clipping clipping, LocalConfiguration localConfiguration, Live live,
                     TrackMetadata metadata, RequestMetadata requestMetadata) {
        this.mediaId = mediaId;
        this.localConfiguration = localConfiguration;
        this.metadata = metadata;
    }

    public static final class ClippingBuilder {
    }

    public static final class Clipping {
        public Clipping(ClippingBuilder builder) {
        }
    }

    public static final class DrmBuilder {
        public UUID scheme;
        public Uri licenseUri;
    }

    public static final class Drm {
        public Drm(DrmBuilder builder) {
        }
    }

    public static final class LiveBuilder {
    }

    public static final class Live {
        public Live(LiveBuilder builder) {
        }
    }

    public static final class RequestMetadata {
        public static final RequestMetadata EMPTY = new RequestMetadata();
    }

    /** Where the item's bytes come from; the other settings are not used here. */
    public static final class LocalConfiguration {
        public final Uri uri;
        public final String customCacheKey;

        public LocalConfiguration(Uri uri, String mimeType, Drm drm, Object ads, List streamKeys, String customCacheKey,
                                  ImmutableList subtitles, long imageDurationMs) {
            this.uri = uri;
            this.customCacheKey = customCacheKey;
        }
    }
}
