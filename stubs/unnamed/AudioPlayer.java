/*
 * Stand-in for the media library's player: a playlist player with no sound output, used on the
 * main thread. Repeat modes: 0 off, 1 one, 2 all; states: 1 idle, 2 buffering, 3 ready, 4 ended.
 * It reads each item as it becomes current through the builder's data source chain on a
 * background thread, takes the duration and tags from the bytes (WavInfo), moves on when an item
 * ends, and tells its listeners after each change.
 */
package unnamed;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.common.collect.ImmutableList;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public final class AudioPlayer {
    private static final long TIME_UNSET = -9223372036854775807L;

    public final Set<PlayerEventListener> listeners = new CopyOnWriteArraySet<>();
    public int repeatMode;
    public boolean pauseAtEndOfMediaItems;
    /** The engine's handler on the main looper: message 23 sets pause at the end of items (arg1). */
    public final Handler internalHandler;
    public final AtomicInteger audioSessionState = new AtomicInteger();
    public float volume = 1f;

    private final PlayerBuilder builder;
    private final List<TrackItem> items = new ArrayList<>();
    private final Runnable itemEnd = this::onItemEnd;
    private int index;
    private int state = 1;
    /** Event flags of what changed since the last report. */
    private int events;
    private boolean playWhenReady;
    /** The is-playing value last reported; the position advances from anchorTime while it is true. */
    private boolean playing;
    private boolean pauseAtEnd;
    private boolean released;
    private boolean sessionReported;
    private long position;
    private long anchorTime;
    /** The item last read, and its duration; the item being read, and its read. */
    private TrackItem loaded;
    private long duration;
    private TrackItem reading;
    private PrefetchJob readJob;

    public AudioPlayer(PlayerBuilder builder) {
        this.builder = builder;
        internalHandler = new Handler(Looper.getMainLooper(), message -> {
            if (message.what == 23) {
                pauseAtEnd = message.arg1 != 0;
            }
            return true;
        });
    }

    /**
     * The check is always against the main looper, while the library's player checks against the
     * application looper it was built with, which need not be the main one.
     */
    public void verifyApplicationThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("The player is used off the main thread");
        }
    }

    public TrackItem getCurrentMediaItem() {
        return items.isEmpty() ? null : items.get(index);
    }

    public boolean hasCurrentItem() {
        return getCurrentMediaItem() != null;
    }

    public boolean canPrepare() {
        return !released;
    }

    public boolean isPlaying() {
        return playWhenReady && state == 3;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public int getMediaItemCount() {
        return items.size();
    }

    public int getCurrentMediaItemIndex() {
        return index;
    }

    public TrackItem getMediaItemAt(int i) {
        return items.get(i);
    }

    public long getDuration() {
        return loaded != null && loaded == getCurrentMediaItem() ? duration : TIME_UNSET;
    }

    /**
     * The position is counted on the wall clock from the last anchor and capped at the duration,
     * while the library's player takes its position from the audio it has rendered.
     */
    public long getCurrentPosition() {
        long p = playing ? position + SystemClock.elapsedRealtime() - anchorTime : position;
        long d = getDuration();
        return d == TIME_UNSET ? p : Math.min(p, d);
    }

    /** -1 when there is none; wraps only in repeat mode 2. */
    public int getNextMediaItemIndex() {
        if (index + 1 < items.size()) {
            return index + 1;
        }
        return repeatMode == 2 && !items.isEmpty() ? 0 : -1;
    }

    public boolean hasNextMediaItem() {
        return getNextMediaItemIndex() != -1;
    }

    /**
     * The value is stored as given, with no range check and no event, while the library's player
     * clamps volume to the range 0 to 1 and tells its listeners of the change.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setAudioSessionId(int audioSessionId) {
        audioSessionState.set(audioSessionId);
    }

    public void removeListener(PlayerEventListener listener) {
        listeners.remove(listener);
    }

    public void setRepeatMode(int repeatMode) {
        if (this.repeatMode != repeatMode) {
            this.repeatMode = repeatMode;
            events |= 1 << 8;
        }
        report();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        anchor();
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            events |= 1 << 5;
        }
        report();
    }

    /** From idle: reads the current item again. */
    public void prepare() {
        if (state != 1 || released) {
            return;
        }
        anchor();
        loaded = null;
        load();
        report();
    }

    public void stop() {
        anchor();
        cancelRead();
        setState(1);
        report();
    }

    public void release() {
        anchor();
        released = true;
        cancelRead();
        internalHandler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = 1;
        playing = false;
    }

    public void setMediaItem(TrackItem item, long startPositionMs) {
        setMediaItems(Collections.singletonList(item), 0, startPositionMs);
    }

    public void setMediaItems(List<TrackItem> list, int startIndex, long startPositionMs) {
        anchor();
        items.clear();
        items.addAll(list);
        index = list.isEmpty() ? 0 : startIndex;
        playlistChanged(null, startPositionMs == TIME_UNSET ? 0 : startPositionMs);
    }

    public void addMediaItems(int at, List<TrackItem> list) {
        editQueue(() -> insert(at, list));
    }

    public void removeMediaItems(int from, int to) {
        editQueue(() -> delete(from, to));
    }

    public void clearMediaItems() {
        removeMediaItems(0, items.size());
    }

    /** Replacing the current item makes the first new item (or the next one) current. */
    public void replaceMediaItems(int from, int to, List<TrackItem> list) {
        editQueue(() -> {
            insert(to, list);
            delete(from, to);
        });
    }

    public void moveMediaItems(int from, int to, int newIndex) {
        editQueue(() -> {
            int offset = index - from;
            List<TrackItem> moved = new ArrayList<>(items.subList(from, to));
            delete(from, to);
            insert(newIndex, moved);
            if (offset >= 0 && offset < moved.size()) {
                index = newIndex + offset;
            }
        });
    }

    public void seekTo(int index, long positionMs, boolean unused) {
        anchor();
        moveTo(index, positionMs, 2, 1);
        report();
    }

    public void seekToDefaultPosition(int index) {
        seekTo(index, 0, false);
    }

    public void seekToNextMediaItem() {
        int next = getNextMediaItemIndex();
        if (next != -1) {
            seekTo(next, 0, false);
        }
    }

    private void editQueue(Runnable edit) {
        anchor();
        TrackItem before = getCurrentMediaItem();
        edit.run();
        playlistChanged(before, 0);
    }

    private void insert(int at, List<TrackItem> list) {
        if (!items.isEmpty() && index >= at) {
            index += list.size();
        }
        items.addAll(at, list);
    }

    /** Removing the current item makes the one after the range (or the last one) current. */
    private void delete(int from, int to) {
        items.subList(from, to).clear();
        if (index >= to) {
            index -= to - from;
        } else if (index >= from) {
            index = Math.max(0, Math.min(from, items.size() - 1));
        }
    }

    private void playlistChanged(TrackItem before, long startPositionMs) {
        events |= 1;
        TimelineInfo timeline = new TimelineInfo(ImmutableList.copyOf(items));
        tell(l -> l.onTimelineChanged(timeline, 0));
        TrackItem now = getCurrentMediaItem();
        if (now != before) {
            position = startPositionMs;
            events |= 1 << 1;
            tell(l -> l.onMediaItemChanged(now, 3));
            if (state != 1) {
                load();
            }
        }
        report();
    }

    private void moveTo(int newIndex, long positionMs, int itemReason, int discontinuityReason) {
        PositionInfo from = new PositionInfo(index, position);
        PositionInfo to = new PositionInfo(newIndex, positionMs);
        boolean newItem = newIndex != index || itemReason == 0;
        index = newIndex;
        position = positionMs;
        events |= 1 << 11;
        tell(l -> l.onPositionDiscontinuity(discontinuityReason, from, to));
        if (newItem) {
            events |= 1 << 1;
            TrackItem item = items.get(newIndex);
            tell(l -> l.onMediaItemChanged(item, itemReason));
        }
        if (state != 1) {
            load();
        }
    }

    private void onItemEnd() {
        anchor();
        if (pauseAtEnd) {
            playWhenReady = false;
            events |= 1 << 5;
        }
        int next = repeatMode == 1 ? index : getNextMediaItemIndex();
        if (next == -1) {
            setState(4);
        } else {
            moveTo(next, 0, next == index ? 0 : 1, 0);
        }
        report();
    }

    /** Ended with no current item, ready once it was read, else buffering while it is read. */
    private void load() {
        TrackItem item = getCurrentMediaItem();
        setState(item == null ? 4 : item == loaded ? 3 : 2);
        if (state != 2) {
            cancelRead();
        } else if (item != reading) {
            read(item);
        }
    }

    /**
     * The whole item is read into memory before it can become ready, while the library's player
     * streams an item and buffers it bit by bit as it plays.
     */
    private void read(TrackItem item) {
        cancelRead();
        TrackItem.LocalConfiguration config = item.localConfiguration;
        DataSpec spec = new DataSpec(config.uri, 0, 1, null, Collections.emptyMap(), 0, -1, config.customCacheKey, 0);
        PrefetchJob job = new PrefetchJob(builder.mediaSourceFactorySupplier.get().dataSourceFactory.createDataSource(), spec);
        job.sink = new ByteArrayOutputStream();
        reading = item;
        readJob = job;
        Thread thread = new Thread(() -> {
            try {
                job.cache();
                WavInfo info = new WavInfo(job.sink.toByteArray());
                internalHandler.post(() -> readDone(job, info, null));
            } catch (Exception e) {
                internalHandler.post(() -> readDone(job, null, e));
            }
        }, "player-read");
        thread.setDaemon(true);
        thread.start();
    }

    private void readDone(PrefetchJob job, WavInfo info, Exception error) {
        if (job != readJob) {
            return;
        }
        anchor();
        TrackItem item = reading;
        readJob = null;
        reading = null;
        if (error != null) {
            setState(1);
            PlaybackError playbackError = new PlaybackError(error);
            tell(l -> l.onPlayerError(playbackError));
        } else {
            loaded = item;
            duration = info.durationMs;
            setState(3);
            if (!sessionReported) {
                sessionReported = true;
                if (audioSessionState.get() == 0) {
                    audioSessionState.set(builder.context.getSystemService(AudioManager.class).generateAudioSessionId());
                }
                int id = audioSessionState.get();
                tell(l -> l.onAudioSessionChanged(id));
            }
            FormatInfo format = new FormatInfo();
            format.metadata = info.tags;
            TrackList tracks = new TrackList(ImmutableList.of(new TrackGroupInfo(format)));
            tell(l -> l.onMetadataLoaded(tracks));
        }
        report();
    }

    private void cancelRead() {
        if (readJob != null) {
            readJob.cancelled = true;
        }
        readJob = null;
        reading = null;
    }

    private void setState(int state) {
        if (this.state != state) {
            this.state = state;
            events |= 1 << 4;
        }
    }

    private void anchor() {
        position = getCurrentPosition();
        anchorTime = SystemClock.elapsedRealtime();
    }

    /** Reports is-playing changes and the gathered event flags, and times the end of the item. */
    private void report() {
        boolean now = isPlaying();
        if (now != playing) {
            playing = now;
            events |= 1 << 7;
            tell(l -> l.onIsPlayingChanged(now));
        }
        internalHandler.removeCallbacks(itemEnd);
        if (playing && getDuration() != TIME_UNSET) {
            internalHandler.postDelayed(itemEnd, Math.max(0, getDuration() - getCurrentPosition()));
        }
        if (events != 0) {
            PlayerEvents changes = new PlayerEvents(events);
            events = 0;
            tell(l -> l.onPlaylistUpdate(this, changes));
        }
    }

    private void tell(Consumer<PlayerEventListener> event) {
        for (PlayerEventListener listener : listeners) {
            event.accept(listener);
        }
    }
}
