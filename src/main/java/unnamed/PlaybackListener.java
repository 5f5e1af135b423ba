/*
 * A player event listener that keeps one ServicioTele service in step with playback. It swaps the
 * audio equalizer when the audio session changes and refreshes volume, prefetching and
 * current-track state when the item changes. It publishes playlist snapshots and pulls lyrics from
 * the current item's embedded tags, falling back to a lyrics provider. Every callback reads and
 * writes fields of that one service (errorCount, discontinuityReason, equalizer, handler,
 * executor) and the shared PlayerState holders, so the order of events decides their values.
 */
package unnamed;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableListIterator;
import com.sydavik.onda.tv.ServicioTele;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class PlaybackListener implements PlayerEventListener {
    public final ServicioTele service;

    public PlaybackListener(ServicioTele servicioTele) {
        this.service = servicioTele;
    }

    @Override
    public final void onAudioSessionChanged(int audioSessionId) {
        ServicioTele servicioTele = this.service;
        AudioPlayer outgoing = servicioTele.saliente;
        Equalizer equalizer = null;
        Object result = null;
        // saliente must be set before any audio session event; otherwise
        // Intrinsics.throwUninitializedPropertyAccessException is raised with the name "saliente".
        if (outgoing == null) {
            Intrinsics.throwUninitializedPropertyAccessException("saliente");
            throw null;
        }
        outgoing.setAudioSessionId(audioSessionId);
        // Any throwable from releasing the previous effect is swallowed, so a new equalizer is
        // still attempted.
        try {
            AudioEffect previous = servicioTele.equalizer;
            if (previous != null) {
                previous.release();
            }
        } catch (Throwable ignored) {
        }
        // Session id 0 leaves no equalizer. A creation failure is caught as a FailureResult and
        // also ends as null, so service.equalizer is either a newly built Equalizer or null.
        if (audioSessionId != 0) {
            Object created;
            try {
                created = new Equalizer(0, audioSessionId);
            } catch (Throwable th) {
                created = new FailureResult(th);
            }
            if (!(created instanceof FailureResult)) {
                result = created;
            }
            equalizer = (Equalizer) result;
        }
        servicioTele.equalizer = equalizer;
        // The stored preset is re-applied on every session change, including when equalizer ended
        // up null.
        servicioTele.applyEqualizer(PlayerState.settings.getValue());
    }

    @Override
    public final void onMediaItemChanged(TrackItem media, int reason) {
        ServicioTele servicioTele = this.service;
        servicioTele.applyVolume();
        servicioTele.prefetchUpcoming();
        // Only a non-null item updates the current-track state; a null item leaves the previous
        // value in place.
        if (media != null) {
            PlayerState.currentTrack.setValue(new CurrentTrack(media.mediaId, null));
        }
    }

    @Override
    public final void onPlayerError(PlaybackError error) {
        ServicioTele servicioTele = this.service;
        // Every call bumps service.errorCount. A ServiceRunnable is posted only while it is at most
        // 3, the player has a current item and it can prepare, so posting stops after the third
        // call until errorCount is reset.
        servicioTele.errorCount++;
        if (servicioTele.jugador.hasCurrentItem() && this.service.errorCount <= 3 && this.service.jugador.canPrepare()) {
            this.service.handler.post(new ServiceRunnable(this.service, 1));
        }
    }

    @Override
    public final void onMetadataLoaded(TrackList tracks) {
        ImmutableList groups = tracks.groups;
        // With no track groups there is nothing to scan, and onLyricsLoaded is not called at all.
        if (groups.isEmpty()) {
            return;
        }
        ServicioTele servicioTele = this.service;
        TrackItem media = servicioTele.jugador.getCurrentMediaItem();
        if (media == null) {
            return;
        }
        String mediaId = media.mediaId;
        if (mediaId == null) {
            return;
        }
        // Flattens every tag entry of every format in every group, in order. Below, the first
        // usable frame of each kind wins and later ones are skipped.
        ArrayList allFrames = new ArrayList();
        UnmodifiableListIterator groupIterator = groups.listIterator(0);
        while (groupIterator.hasNext()) {
            TrackGroupInfo group = (TrackGroupInfo) groupIterator.next();
            int length = group.length;
            for (int i = 0; i < length; i++) {
                MediaTags tags = group.group.formats[i].metadata;
                if (tags != null) {
                    for (TagEntry frame : tags.entries) {
                        allFrames.add(frame);
                    }
                }
            }
        }
        Set lyricKeys = LyricsFrames.LYRIC_KEYS;
        int size = allFrames.size();
        int index = 0;
        String plainLyrics = null;
        Lyrics syncedLyrics = null;
        while (index < size) {
            TagEntry frame = (TagEntry) allFrames.get(index);
            index++;
            boolean isBinary = frame instanceof BinaryFrame;
            if (isBinary) {
                BinaryFrame binary = (BinaryFrame) frame;
                // Synchronized lyrics frame
                if (binary.id.equals("SYLT")) {
                    // A SYLT frame is parsed only while no synced lyrics have been found, so a
                    // failed frame leaves room for a later one.
                    if (syncedLyrics == null) {
                        byte[] data = binary.data;
                        // The frame needs at least 7 bytes: encoding at 0, timestamp format at 4
                        // and the descriptor from 6. Only timestamp format 2 (milliseconds) is
                        // read.
                        if (data.length >= 7) {
                            byte encoding = data[0];
                            if (data[4] == 2) {
                                // Moves past the content descriptor's terminator, which is 2 bytes
                                // wide for encodings 1 and 2 and 1 byte otherwise.
                                int position = (encoding != 1 && encoding != 2 ? 1 : 2) + LyricsFrames.terminatorIndex(data, 6, encoding);
                                ArrayList lines = new ArrayList();
                                // Each entry is terminated text followed by a 4-byte big-endian
                                // time. An entry whose time bytes would pass the end stops the
                                // loop and is dropped.
                                while (position < data.length) {
                                    int textEnd = LyricsFrames.terminatorIndex(data, position, encoding);
                                    String text = LyricsFrames.decodeText(position, textEnd, encoding, data);
                                    int timeStart = (encoding != 1 && encoding != 2 ? 1 : 2) + textEnd;
                                    position = timeStart + 4;
                                    if (position > data.length) {
                                        break;
                                    }
                                    // The mask reads the time as unsigned, so values above 2^31-1
                                    // stay positive.
                                    long time = ByteBuffer.wrap(data, timeStart, 4).getInt() & 0xffffffffL;
                                    // Trim newlines, carriage returns and spaces from both ends
                                    char[] trimChars = {'\n', '\r', ' '};
                                    // Moves start forward past trimmable characters, then moves
                                    // end back. For "\n hi \r", start stops at 2 and end at 3, and
                                    // the end++ below gives "hi". Text that is all blank runs
                                    // start past end and yields an empty string.
                                    int end = text.length() - 1;
                                    boolean startFound = false;
                                    int start = 0;
                                    while (start <= end) {
                                        char c = text.charAt(!startFound ? start : end);
                                        int match = 0;
                                        while (true) {
                                            if (match >= 3) {
                                                // -1 marks a character that is none of the three
                                                // trim characters.
                                                match = -1;
                                                break;
                                            }
                                            if (c == trimChars[match]) {
                                                break;
                                            }
                                            match++;
                                        }
                                        boolean trimmable = match >= 0;
                                        if (!startFound) {
                                            if (!trimmable) {
                                                startFound = true;
                                            } else {
                                                start++;
                                            }
                                        } else {
                                            if (!trimmable) {
                                                break;
                                            }
                                            end--;
                                        }
                                    }
                                    end++;
                                    String trimmed = text.subSequence(start, end).toString();
                                    lines.add(new TimedLine(time, trimmed));
                                }
                                if (!lines.isEmpty()) {
                                    // A non-empty result is sorted by time and
                                    // stops SYLT parsing for later frames.
                                    List sortedLines = CollectionsKt.sortedWith(lines, Comparator.comparingLong((TimedLine line) -> line.timeMs));
                                    syncedLyrics = new SyncedLyrics(sortedLines);
                                    continue;
                                }
                            }
                        }
                        // Reached when the frame is too short, uses another timestamp format or
                        // yields no lines; the value stays null so a later SYLT frame can try.
                        syncedLyrics = null;
                    }
                    continue;
                }
            }
            if (isBinary) {
                BinaryFrame binary = (BinaryFrame) frame;
                // Unsynchronized lyrics frame
                if (binary.id.equals("USLT")) {
                    if (plainLyrics == null) {
                        byte[] data = binary.data;
                        // Needs 5 bytes: encoding, 3 language bytes and a descriptor from 4. The
                        // lyrics run from after the descriptor's terminator to the end.
                        if (data.length >= 5) {
                            byte encoding = data[0];
                            int position = (encoding != 1 && encoding != 2 ? 1 : 2) + LyricsFrames.terminatorIndex(data, 4, encoding);
                            if (position <= data.length) {
                                plainLyrics = LyricsFrames.decodeText(position, data.length, encoding, data);
                                // Blank text is reset to null so a later frame can still supply
                                // lyrics.
                                if (!StringsKt.isBlank(plainLyrics)) {
                                    continue;
                                }
                            }
                        }
                        plainLyrics = null;
                    }
                    continue;
                }
            }
            textFrame:
            {
                // A TextFrame with id USLT is accepted directly. Other text frames count only if
                // their description, with null treated as "", upper-cased with Locale.ROOT is in
                // LYRIC_KEYS. Locale.ROOT keeps the match from depending on the device locale.
                if (frame instanceof TextFrame) {
                    TextFrame text = (TextFrame) frame;
                    if (!text.id.equals("USLT")) {
                        String description = text.description;
                        if (description == null) {
                            description = "";
                        }
                        String upper = description.toUpperCase(Locale.ROOT);
                        if (!lyricKeys.contains(upper)) {
                            break textFrame;
                        }
                    }
                    if (plainLyrics == null) {
                        plainLyrics = CollectionsKt.joinToString(text.values, "\n", "", "", -1, "...", null);
                    }
                    continue;
                }
            }
            // Comment tags whose upper-cased key is a lyric key also supply plain lyrics, but only
            // if none were found earlier.
            if (frame instanceof CommentTag) {
                CommentTag comment = (CommentTag) frame;
                String upper = comment.key.toUpperCase(Locale.ROOT);
                if (lyricKeys.contains(upper) && plainLyrics == null) {
                    plainLyrics = comment.value;
                }
            }
        }
        Lyrics parsed;
        if (plainLyrics != null) {
            // Plain lyrics go through LyricsParser, which may itself return a SyncedLyrics.
            parsed = LyricsParser.parse(plainLyrics);
        } else {
            parsed = null;
        }
        // Parsed plain lyrics win if they are synced or if no SYLT lyrics exist; otherwise the
        // SYLT result is kept. For example, SYLT found plus plain text that parses as unsynced
        // keeps the SYLT lyrics.
        if (parsed instanceof SyncedLyrics || syncedLyrics == null) {
            syncedLyrics = parsed;
        }
        if (syncedLyrics != null) {
            servicioTele.onLyricsLoaded(mediaId, syncedLyrics);
            return;
        }
        // With no embedded lyrics the configured provider is asked on the executor. If there is
        // none, the track is reported with null lyrics right away.
        ServerLink provider = PlayerState.server.getValue();
        if (provider == null) {
            servicioTele.onLyricsLoaded(mediaId, null);
            return;
        }
        servicioTele.executor.execute(new DispatchTask(servicioTele, provider, mediaId, 16));
    }

    @Override
    public final void onPlaylistUpdate(AudioPlayer player, PlayerEvents events) {
        ServicioTele servicioTele = this.service;
        // Builds one SongEntry per playlist position, reusing the cached songsById entry when
        // present. Otherwise it builds one from item metadata, turning a null title, artist or
        // album into "" and filling default numbers. A null mediaId throws NullPointerException.
        int count = servicioTele.jugador.getMediaItemCount();
        IntRange span = RangesKt.until(0, count);
        ArrayList songs = new ArrayList(CollectionsKt.count(span));
        IntIterator it = span.iterator();
        while (it.hasNext()) {
            int position = it.nextInt();
            TrackItem item = servicioTele.jugador.getMediaItemAt(position);
            String mediaId = item.mediaId;
            TrackMetadata meta = item.metadata;
            SongEntry songInfo = servicioTele.songsById.get(mediaId);
            if (songInfo == null) {
                CharSequence title;
                String titleText;
                CharSequence artist;
                String artistText;
                CharSequence album;
                String albumText;
                songInfo = new SongEntry(Objects.requireNonNull(mediaId),
                        (titleText = (title = meta.title) != null ? title.toString() : null) == null ? "" : titleText,
                        (artistText = (artist = meta.artist) != null ? artist.toString() : null) == null ? "" : artistText,
                        (albumText = (album = meta.album) != null ? album.toString() : null) == null ? "" : albumText,
                        -1L, 0L, 1.0f, 0.0f, -1L, 0);
            }
            songs.add(songInfo);
        }
        // The current index is -1 for an empty playlist, and a negative position is published as
        // 0.
        PlaylistState state = new PlaylistState(songs, count != 0 ? servicioTele.jugador.getCurrentMediaItemIndex() : -1, servicioTele.jugador.isPlaying(), servicioTele.jugador.getPlaybackState() == 2, Math.max(servicioTele.jugador.getCurrentPosition(), 0L));
        PlayerState.playlist.setValue(state);
        // For the listed event flags, the pending publishRunnable is removed before being posted 80
        // ms later, so a burst of events leads to a single run.
        if (events.flags.containsAny(0, 1, 4, 5, 7, 11, 8)) {
            servicioTele.handler.removeCallbacks(servicioTele.publishRunnable);
            servicioTele.handler.postDelayed(servicioTele.publishRunnable, 80L);
        }
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        ServicioTele servicioTele = this.service;
        // Starting to play resets errorCount, which lets onPlayerError post again.
        if (isPlaying) {
            servicioTele.errorCount = 0;
        }
        servicioTele.playing.setValue(isPlaying);
    }

    @Override
    public final void onPositionDiscontinuity(int reason, PositionInfo oldPosition, PositionInfo newPosition) {
        ServicioTele servicioTele = this.service;
        // While internalUpdate is set, the saved reason is forced to 0 whatever the player
        // reported.
        if (servicioTele.internalUpdate) {
            reason = 0;
        }
        servicioTele.discontinuityReason = reason;
    }

    @Override
    public final void onTimelineChanged(TimelineInfo timeline, int reason) {
        // Prefetching happens only for reason 0.
        if (reason == 0) {
            this.service.prefetchUpcoming();
        }
    }
}
