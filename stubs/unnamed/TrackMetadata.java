/*
 * Stand-in for the media library's media metadata: the title, artist and album of an item, built
 * from a builder.
 */
package unnamed;

import android.os.Bundle;

public final class TrackMetadata {
    public final CharSequence title;
    public final CharSequence artist;
    public final CharSequence album;

    public TrackMetadata(Builder builder) {
        this.title = builder.title;
        this.artist = builder.artist;
        this.album = builder.albumTitle;
    }

    public static final class Builder {
        public CharSequence title;
        public CharSequence artist;
        public CharSequence albumTitle;
        public Boolean isPlayable;
        public Boolean isBrowsable;
        public Integer mediaType;
        public Bundle extras;
    }
}
