/*
 * Stand-in for the media library's tracks: the track groups of the current item.
 */
package unnamed;

import com.google.common.collect.ImmutableList;

public final class TrackList {
    public final ImmutableList<TrackGroupInfo> groups;

    public TrackList(ImmutableList<TrackGroupInfo> groups) {
        this.groups = groups;
    }
}
