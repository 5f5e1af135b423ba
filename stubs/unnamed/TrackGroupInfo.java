/*
 * Stand-in for the media library's track group: the formats of one track of an item.
 */
package unnamed;

public final class TrackGroupInfo {
    public final int length;
    public final Group group;

    public TrackGroupInfo(FormatInfo... formats) {
        this.length = formats.length;
        this.group = new Group(formats);
    }

    public static final class Group {
        public final FormatInfo[] formats;

        Group(FormatInfo[] formats) {
            this.formats = formats;
        }
    }
}
