/*
 * Stand-in for the media library's player listener: the events a player reports, each a no-op
 * unless overridden.
 */
package unnamed;

public interface PlayerEventListener {
    default void onAudioSessionChanged(int audioSessionId) {}

    /** reason: 0 repeat, 1 auto transition, 2 seek, 3 playlist changed. */
    default void onMediaItemChanged(TrackItem item, int reason) {}

    default void onPlayerError(PlaybackError error) {}

    default void onMetadataLoaded(TrackList tracks) {}

    /** Sent after each change, with the flags of what changed (see PlayerEvents). */
    default void onPlaylistUpdate(AudioPlayer player, PlayerEvents events) {}

    default void onIsPlayingChanged(boolean isPlaying) {}

    /** reason: 0 auto transition, 1 seek. */
    default void onPositionDiscontinuity(int reason, PositionInfo oldPosition, PositionInfo newPosition) {}

    /** reason: 0 playlist changed. */
    default void onTimelineChanged(TimelineInfo timeline, int reason) {}
}
