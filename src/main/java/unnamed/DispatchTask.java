/*
 * Runs one of many small deferred jobs, chosen by an integer task type, so that a single Runnable
 * class can be posted to handlers, executors and future listeners. Each instance carries three
 * untyped slots whose meaning depends on the type. The branches cover several jobs: releasing an
 * audio track, forwarding media events, loading a font provider, attaching playback metrics,
 * sending custom session commands, updating queue analytics, releasing and notifying session
 * objects, and applying JSON commands from a remote client. The remaining branches fetch a song's
 * lyrics over HTTP, hand it back on the service handler, and finish or transform futures. Task 16
 * always posts a task 17 with the parsed result, so the network work and the delivery run on
 * different threads.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioTrack;
import android.media.metrics.LogSessionId;
import android.media.metrics.MediaMetricsManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.sydavik.onda.tv.ServicioTele;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Immutable job record: the constructor fixes the branch and its operands, and run() casts the
 * three slots to the types that branch expects, so a mismatched slot fails with ClassCastException
 * when the task runs, not when it is built.
 */
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run(); 0 through 18 have their own cases and every other value falls
     * to the default branch.
     */
    public final int taskType;
    /**
     * Main object the branch acts on, such as the track, controller, server or future, depending
     * on taskType.
     */
    public final Object target;
    public final Object data;
    public final Object extra;

    /**
     * Fixes the task to type 6, storing the controller, the custom action string and its extras
     * bundle; the sender argument is not stored.
     */
    public DispatchTask(CommandSender sender, SessionController target, String text, Bundle metadata) {
        this.taskType = 6;
        this.target = target;
        this.data = text;
        this.extra = metadata;
    }

    /**
     * General constructor used for every other type, including the type 17 task that task 16 posts
     * back.
     */
    public DispatchTask(Object target, Object data, Object extra, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.data = data;
        this.extra = extra;
    }

    @Override
    public final void run() {
        try {
            switch (this.taskType) {
                case 0: {
                    // Task 0: target is the track, data the handler that owns the listener, extra
                    // the listener to notify once the track is released.
                    AudioTrack track = (AudioTrack) this.target;
                    Handler handler = (Handler) this.data;
                    AudioListener listener = (AudioListener) this.extra;
                    // Flush and release come first; the finally block runs even if they throw, so
                    // the listener notification and the release counter are always handled.
                    try {
                        track.flush();
                        track.release();
                    } finally {
                        // A handler whose looper thread has died cannot run the notification, so
                        // it is only posted while that thread is alive.
                        if (handler.getLooper().getThread().isAlive()) {
                            handler.post(new IndexedTask(7, listener));
                        }

                        // The shared pending-release count is changed under the static lock
                        // because several release tasks can finish on the executor at once.
                        synchronized (AudioSinkImpl.releaseLock) {
                            // Each finished release lowers the count by one; only the task that
                            // brings it to zero shuts the executor down and clears the static
                            // reference. For example, with two releases pending, the first leaves
                            // a count of 1 and the second, at 0, tears it down.
                            int count = --AudioSinkImpl.pendingReleases;
                            if (count == 0) {
                                // getClass() here only forces a NullPointerException if the
                                // executor is already null, before shutdown is called on it.
                                AudioSinkImpl.releaseExecutor.getClass();
                                AudioSinkImpl.releaseExecutor.shutdown();
                                AudioSinkImpl.releaseExecutor = null;
                            }
                        }
                    }
                    return;
                }
                case 1: {
                    // Task 1: instead of running the work here, it wraps the task and its
                    // arguments in a type 9 PostedTask and hands it to postOrRun with the
                    // session's app handler.
                    Consumer task = (Consumer) this.target;
                    SessionImpl session = (SessionImpl) this.data;
                    SessionTaskArgs args = (SessionTaskArgs) this.extra;
                    PlatformUtils.postOrRun(session.appHandler, new PostedTask(9, task, args));
                    return;
                }
                case 2: {
                    // Tasks 2 and 3 forward an error or media data to the listener, tagged with
                    // the window index and period key held by the event dispatcher.
                    EventDispatcher dispatcher = (EventDispatcher) this.target;
                    MediaEventListener listener = (MediaEventListener) this.data;
                    Exception error = (Exception) this.extra;
                    listener.onError(dispatcher.windowIndex, dispatcher.periodKey, error);
                    return;
                }
                case 3: {
                    EventDispatcher dispatcher = (EventDispatcher) this.target;
                    MediaEventListener listener = (MediaEventListener) this.data;
                    MediaData mediaData = (MediaData) this.extra;
                    listener.onMediaData(dispatcher.windowIndex, dispatcher.periodKey, mediaData);
                    return;
                }
                case 4: {
                    // Task 4: asks a font config for a loader, hands the executor to the loader,
                    // then starts an asynchronous load whose callback is wrapped to run on that
                    // executor.
                    EmojiLoaderContext loaderContext = (EmojiLoaderContext) this.target;
                    LoaderCallback callback = (LoaderCallback) this.data;
                    ThreadPoolExecutor executor = (ThreadPoolExecutor) this.extra;
                    try {
                        FontConfig config = FontConfigs.createConfig((Context) loaderContext.context);
                        // A null config means no font provider is available; throwing sends
                        // control to the catch below, which reports the failure instead of
                        // loading.
                        if (config == null) {
                            throw new RuntimeException("EmojiCompat font provider not available on this device.");
                        }
                        FontMetadataLoader loader = config.loader;
                        // The executor is stored under the loader's own lock because the loader
                        // reads that field from other threads.
                        synchronized (loader.lock) {
                            loader.executor = executor;
                        }

                        config.loader.load(new ExecutorCallback(callback, executor));
                    } catch (Throwable error) {
                        callback.onFailed(error);
                        executor.shutdown();
                    }
                    return;
                }
                case 5: {
                    // Task 5: creates a playback metrics session from the platform service,
                    // registers it as an analytics listener, and records its log session id on the
                    // identity object.
                    Context context = (Context) this.target;
                    PlayerCore player = (PlayerCore) this.data;
                    PlayerIdentity identity = (PlayerIdentity) this.extra;
                    // getSystemService can return null when the metrics service is missing; the
                    // tracker is then null and only a warning is logged.
                    MediaMetricsManager mediaMetricsManager = (MediaMetricsManager) context.getSystemService("media_metrics");
                    MetricsListener tracker = (mediaMetricsManager == null)
                            ? null
                            : new MetricsListener(context, mediaMetricsManager.createPlaybackSession());

                    if (tracker == null) {
                        Log.w("ExoPlayerImpl", "MediaMetricsService unavailable.");
                    } else {
                        player.analytics.listeners.add(tracker);
                        LogSessionId sessionId = tracker.playbackSession.getSessionId();
                        // The identity object is locked so its session id is read and replaced as
                        // one step.
                        synchronized (identity) {
                            LogSessionHolder holder = identity.logSessionHolder;
                            LogSessionId storedId = (LogSessionId) holder.sessionId;
                            // checkState requires the stored id to still be unset, so running this
                            // task twice against the same identity fails here rather than
                            // overwriting the first id.
                            Preconditions.checkState(LogSessions.isUnset(storedId));
                            holder.sessionId = sessionId;
                        }
                    }
                    return;
                }
                case 6: {
                    // Task 6: sends a custom action through the session controller if that action
                    // is offered by the connected session or allowed by CommandRules.
                    SessionController controller = (SessionController) this.target;
                    String customAction = (String) this.data;
                    Bundle extras = (Bundle) this.extra;
                    // verifyThread is called before the controller implementation is touched, and
                    // again before sending.
                    controller.verifyThread();
                    ControllerImpl mediaController = controller.impl;

                    // Look for an available custom command with this action.
                    Iterator iterator = (!mediaController.isConnected() ? CommandSet.EMPTY : mediaController.getAvailableCommands()).commands.iterator();
                    CommandSpec found = null;
                    while (iterator.hasNext()) {
                        CommandSpec command = (CommandSpec) iterator.next();
                        // Only entries with code 0 are matched against the action string, and the
                        // first match wins.
                        if (command.code == 0 && command.action.equals(customAction)) {
                            found = command;
                            break;
                        }
                    }
                    // Nothing is sent when the action is neither found nor allowed.
                    if (found != null || CommandRules.isAllowed(customAction)) {
                        CommandSpec customCommand = new CommandSpec(customAction, extras);
                        controller.verifyThread();
                        ListenableFuture controllerFuture;
                        if (mediaController.isConnected()) {
                            controllerFuture = mediaController.sendCustomCommand(customCommand, extras);
                        } else {
                            // A disconnected controller gets an already-completed future holding a
                            // CommandResult of -100, so the callback below still runs.
                            controllerFuture = Futures.immediateFuture(new CommandResult(-100));
                        }
                        ActionCallback callback = new ActionCallback(customAction, 0);
                        // The direct executor runs the callback on whichever thread completes the
                        // future, or right away when it is already done, as in the disconnected
                        // case.
                        controllerFuture.addListener(new CallbackRunner(0, controllerFuture, callback), MoreExecutors.directExecutor());
                    }
                    return;
                }
                case 7: {
                    // Task 7: refreshes the analytics queue tracker from the current queue, with
                    // extra as the period to mark as reading.
                    AnalyticsUpdater updater = (AnalyticsUpdater) this.target;
                    QueueSource queueSource = (QueueSource) this.data;
                    PeriodKey readingPeriod = (PeriodKey) this.extra;
                    AnalyticsHub analytics = updater.analytics;
                    List queue = queueSource.currentQueue();
                    PeriodQueueTracker tracker = analytics.queueTracker;
                    TrackedPlayer player = analytics.player;
                    player.getClass();
                    // The tracker keeps its own copy, so later changes to the source list do not
                    // alter it.
                    tracker.queue = ImmutableList.copyOf(queue);
                    // For an empty queue the playing and reading periods keep their old values;
                    // otherwise the head of the queue becomes playing and the given period becomes
                    // reading.
                    if (!queue.isEmpty()) {
                        tracker.playingPeriod = (PeriodKey) queue.get(0);
                        readingPeriod.getClass();
                        tracker.readingPeriod = readingPeriod;
                    }
                    // The current period is computed only while it is unset; an existing value is
                    // left alone.
                    if (tracker.currentPeriod == null) {
                        tracker.currentPeriod = PeriodQueueTracker.findCurrentPeriod(player, tracker.queue, tracker.playingPeriod, tracker.period);
                    }
                    // Timelines are refreshed on every run, whether or not the queue was empty.
                    tracker.updateTimelines(player.getCurrentTimeline());
                    return;
                }
                case 8: {
                    // Task 8: releases session resources once and signals a waiting thread. The
                    // flag and latch may be shared by several tasks.
                    AtomicBoolean done = (AtomicBoolean) this.data;
                    SessionImpl session = (SessionImpl) this.target;
                    CountDownLatch latch = (CountDownLatch) this.extra;
                    WrapperListener listener = session.wrapperListener;
                    // If a wrapper listener was registered, it is taken out of the wrapper's
                    // listener map under that map's lock. The player then drops the mapped entry
                    // when one exists, or else the listener itself.
                    if (listener != null) {
                        PlayerWrapper wrapper = session.playerWrapper;
                        wrapper.checkThread();
                        synchronized (wrapper.listeners) {
                            WrapperListener existing = wrapper.listeners.remove(listener);
                            wrapper.player.removeListener(existing != null ? existing : listener);
                        }
                    }
                    // compareAndSet lets only the first task that sees false release the two
                    // stubs, so they are never released twice.
                    if (done.compareAndSet(false, true)) {
                        session.stub.release();
                        session.legacyStub.release();
                    }
                    // The latch is counted down on every run, even when this task skipped the
                    // release, so a waiter is never left blocked.
                    latch.countDown();
                    return;
                }
                case 9: {
                    // Task 9: handles a pending media button event, either applying the key
                    // directly for the notification client or dispatching command 1 through the
                    // session stub for any other client.
                    ButtonEventHandler buttonEvent = (ButtonEventHandler) this.target;
                    ClientInfo client = (ClientInfo) this.data;
                    KeyEvent event = (KeyEvent) this.extra;
                    SessionImpl session = buttonEvent.session;
                    if (session.isNotificationClient(client)) {
                        session.applyMediaButton(event, false, false);
                    } else {
                        SessionStub stub = session.stub;
                        ClientCallback callback = client.callback;
                        callback.getClass();
                        stub.dispatchCommand(1, new StubCommand(stub, 1), callback, true);
                    }
                    // Clearing pending marks the button event as handled once this task has run.
                    buttonEvent.pending = null;
                    return;
                }
                case 10: {
                    // Task 10: applies a session update to the player wrapper, skipped entirely
                    // once the session is released.
                    SessionImpl session = (SessionImpl) this.target;
                    Consumer update = (Consumer) this.extra;
                    if (!session.isReleased()) {
                        session.checkThread();
                        SessionUpdates.apply(session.playerWrapper, update);
                    }
                    return;
                }
                case 11: {
                    // Tasks 11 to 13 forward an error, load info or media data to the owner's
                    // listener, taking the window index and period key from the pair.
                    PeriodEventForwarder forwarder = (PeriodEventForwarder) this.target;
                    Pair pair = (Pair) this.data;
                    Exception error = (Exception) this.extra;
                    MediaEventListener listener = forwarder.owner.listener;
                    Integer windowIndex = (Integer) pair.first;
                    PeriodKey periodKey = (PeriodKey) pair.second;
                    listener.onError(windowIndex, periodKey, error);
                    return;
                }
                case 12: {
                    PeriodEventForwarder forwarder = (PeriodEventForwarder) this.target;
                    Pair pair = (Pair) this.data;
                    LoadInfo loadInfo = (LoadInfo) this.extra;
                    MediaEventListener listener = forwarder.owner.listener;
                    Integer windowIndex = (Integer) pair.first;
                    PeriodKey periodKey = (PeriodKey) pair.second;
                    listener.onLoadInfo(windowIndex, periodKey, loadInfo);
                    return;
                }
                case 13: {
                    PeriodEventForwarder forwarder = (PeriodEventForwarder) this.target;
                    Pair pair = (Pair) this.data;
                    MediaData mediaData = (MediaData) this.extra;
                    MediaEventListener listener = forwarder.owner.listener;
                    Integer windowIndex = (Integer) pair.first;
                    PeriodKey periodKey = (PeriodKey) pair.second;
                    listener.onMediaData(windowIndex, periodKey, mediaData);
                    return;
                }
                case 14: {
                    // Task 14: applies one JSON command from a remote client to the playback
                    // service, then syncs state.
                    PhoneLinkServer server = (PhoneLinkServer) this.target;
                    LinkedClient client = (LinkedClient) this.data;
                    JSONObject cmd = (JSONObject) this.extra;
                    // Only commands from the currently active client are applied.
                    if (server.currentClient == client) {
                        // Every accepted command, whatever its type, first records the current
                        // elapsed-realtime clock as the last ping.
                        ServicioTele servicio = server.bridge.service;
                        PlayerState.lastPing.setValue(Long.valueOf(SystemClock.elapsedRealtime()));
                        // The command type is the string under "t"; a missing key gives the empty
                        // string, which matches no case, and then only the sequence update and
                        // state sync run.
                        String action = cmd.optString("t");
                        // The case labels are the hash codes of the accepted action strings, and
                        // each case checks equals as well, since different strings can share a
                        // hash.
                        switch (action.hashCode()) {
                            case -1948301546:
                                if (action.equals("aleatorio")) {
                                    servicio.shuffle = cmd.optBoolean("si");
                                }
                                break;
                            case -1898924031:
                                if (action.equals("reemplazar")) {
                                    int count = servicio.jugador.getMediaItemCount();
                                    // Both bounds are clamped to the queue size and "hasta" is
                                    // clamped to at least "desde", so the range is never inverted.
                                    // With 5 items, desde 3 and hasta 1 give the empty range 3 to
                                    // 3.
                                    int from = RangesKt.coerceIn(cmd.optInt("desde"), 0, count);
                                    int to = RangesKt.coerceIn(cmd.optInt("hasta"), from, count);
                                    servicio.jugador.replaceMediaItems(from, to, servicio.parseSongs(client, cmd));
                                }
                                break;
                            case -1326037073:
                                if (action.equals("dormir")) {
                                    String mode = cmd.optString("modo");
                                    mode.getClass();
                                    servicio.setSleepMode(mode);
                                }
                                break;
                            case -1279552561:
                                if (action.equals("preparar")) {
                                    servicio.jugador.prepare();
                                }
                                break;
                            case -1049261217:
                                if (action.equals("agregar")) {
                                    ArrayList items = servicio.parseSongs(client, cmd);
                                    if (!items.isEmpty()) {
                                        int count = servicio.jugador.getMediaItemCount();
                                        // The insert position may equal the item count, so new
                                        // items can be appended. A negative or missing "en"
                                        // becomes 0, inserting at the front.
                                        int position = RangesKt.coerceIn(cmd.optInt("en"), 0, count);
                                        servicio.jugador.addMediaItems(position, items);
                                    }
                                }
                                break;
                            case -1008619862:
                                if (action.equals("origen")) {
                                    String texto = cmd.optString("texto");
                                    texto.getClass();
                                    PlayerState.origin.setValue(texto);
                                }
                                break;
                            case -960173509:
                                if (action.equals("ajustes")) {
                                    // Each setting falls back to its default when the key is
                                    // absent, so a partial message still builds a complete
                                    // settings object.
                                    String ac = cmd.optString("ac", "CORAL");
                                    ac.getClass();
                                    String es = cmd.optString("es", "VINILO");
                                    es.getClass();
                                    int cu = cmd.optInt("cu", 5);
                                    boolean lg = cmd.optBoolean("lg", true);
                                    int fu = cmd.optInt("fu", 0);
                                    String eq = cmd.optString("eq", "");
                                    eq.getClass();
                                    PlayerSettings ajustes = new PlayerSettings(ac, es, cu, lg, fu, eq, cmd.optBoolean("rg", true));
                                    PlayerState.settings.setValue(ajustes);
                                }
                                break;
                            case -948578624:
                                if (action.equals("quitar")) {
                                    int count = servicio.jugador.getMediaItemCount();
                                    int from = RangesKt.coerceIn(cmd.optInt("desde"), 0, count);
                                    int to = RangesKt.coerceIn(cmd.optInt("hasta"), from, count);
                                    // An empty or collapsed range is skipped, so removeMediaItems
                                    // is only called with a range that has at least one item.
                                    if (to > from) {
                                        servicio.jugador.removeMediaItems(from, to);
                                    }
                                }
                                break;
                            case 3369:
                                if (action.equals("ir")) {
                                    // Missing "in" or "po" default to -1. An out-of-range index
                                    // ignores the command, and a negative position seeks to the
                                    // item's default position.
                                    int index = cmd.optInt("in", -1);
                                    long pos = cmd.optLong("po", -1L);
                                    if (index >= 0 && index < servicio.jugador.getMediaItemCount()) {
                                        if (pos >= 0L) {
                                            servicio.jugador.seekTo(index, pos, false);
                                        } else {
                                            servicio.jugador.seekToDefaultPosition(index);
                                        }
                                    }
                                }
                                break;
                            case 98722432:
                                if (action.equals("gusto")) {
                                    // The parsed profile updates the live state and is also
                                    // written to the "tele" preferences, so it is kept across
                                    // restarts.
                                    TasteProfile perfil = CommonUtils.parseTaste(cmd);
                                    PlayerState.taste.setValue(perfil);
                                    SharedPreferences.Editor editor = servicio.getSharedPreferences("tele", Context.MODE_PRIVATE).edit();
                                    JSONObject message = JsonUtils.newMessage("gusto");
                                    JSONArray palabras = new JSONArray();
                                    // Each word is written as an object with "p" for the word and
                                    // "w" for its weight as a double.
                                    for (kotlin.Pair entrada : perfil.words) {
                                        String p = (String) entrada.getFirst();
                                        double w = ((Number) entrada.getSecond()).doubleValue();
                                        palabras.put(new JSONObject().put("p", p).put("w", w));
                                    }
                                    // put returns the same message object, so withWords and
                                    // withArtists refer to one JSON object that holds both arrays.
                                    JSONObject withWords = message.put("palabras", palabras);
                                    JSONObject withArtists = withWords.put("artistas", new JSONArray(perfil.artists));
                                    editor.putString("gusto", withArtists.toString()).apply();
                                }
                                break;
                            case 104087233:
                                if (action.equals("mover")) {
                                    int count = servicio.jugador.getMediaItemCount();
                                    // The target index is clamped so the moved block still fits.
                                    // With 10 items, desde 2 and hasta 5 move 3 items, so "a" is
                                    // limited to 0 through 7.
                                    int desde = RangesKt.coerceIn(cmd.optInt("desde"), 0, count);
                                    int hasta = RangesKt.coerceIn(cmd.optInt("hasta"), desde, count);
                                    int a = RangesKt.coerceIn(cmd.optInt("a"), 0, count - (hasta - desde));
                                    // Nothing moves when the block is empty or already at the
                                    // target.
                                    if (hasta > desde && a != desde) {
                                        servicio.jugador.moveMediaItems(desde, hasta, a);
                                    }
                                }
                                break;
                            case 106850108:
                                if (action.equals("poner")) {
                                    // Every received song is stored in the service's song map by
                                    // id, even when the queue ends up unchanged.
                                    Iterable<SongEntry> songs = JsonUtils.parseSongs(cmd.optJSONArray("canciones"));
                                    Iterator<SongEntry> it = songs.iterator();
                                    while (it.hasNext()) {
                                        SongEntry song = it.next();
                                        servicio.songsById.put(song.id, song);
                                    }
                                    // Collects the media ids currently in the player queue, in
                                    // order, for comparison with the incoming list.
                                    IntRange range = RangesKt.until(0, servicio.jugador.getMediaItemCount());
                                    ArrayList currentIds = new ArrayList(CollectionsKt.count(range));

                                    IntIterator indices = range.iterator();
                                    while (indices.hasNext()) {
                                        int index = indices.nextInt();
                                        currentIds.add(servicio.jugador.getMediaItemAt(index).mediaId);
                                    }

                                    // Keep the current queue when asked to continue with the same songs.
                                    boolean sameAsBefore = false;
                                    // With "seguir", the queue is kept only when the incoming song
                                    // ids equal the current ids in the same order and the playback
                                    // state is not 1.
                                    if (cmd.optBoolean("seguir")) {
                                        int songCount = CollectionsKt.count(songs);
                                        ArrayList incomingIds = new ArrayList(songCount);
                                        for (SongEntry song : songs) {
                                            incomingIds.add(song.id);
                                        }
                                        if (currentIds.equals(incomingIds) && servicio.jugador.getPlaybackState() != 1) {
                                            sameAsBefore = true;
                                        }
                                    }

                                    if (!sameAsBefore) {
                                        int songCount = CollectionsKt.count(songs);
                                        ArrayList newItems = new ArrayList(songCount);
                                        for (SongEntry song : songs) {
                                            // New media items are built with the client's id as the cache key prefix.
                                            newItems.add(ServicioTele.buildMediaItem(client.id, song));
                                        }
                                        // An empty song list clears the queue instead of calling
                                        // setMediaItems.
                                        if (newItems.isEmpty()) {
                                            servicio.jugador.clearMediaItems();
                                        } else {
                                            int requestedIndex = cmd.optInt("in", -1);
                                            int size = newItems.size();
                                            // A missing or negative "in" falls back to the current
                                            // item index. The start is then clamped into the new
                                            // list, so with a current index of 7 and 3 new songs
                                            // it starts at index 2.
                                            int wantedIndex = ((requestedIndex < 0) ? servicio.jugador.getCurrentMediaItemIndex() : requestedIndex);

                                            int startIndex = RangesKt.coerceIn(wantedIndex, 0, size - 1);

                                            long pos = cmd.optLong("po", -1L);
                                            // A missing or negative "po" is replaced by the fixed
                                            // constant, so no explicit start position is passed.
                                            long startPosition = pos < 0L ? -9223372036854775807L : pos;

                                            servicio.jugador.setMediaItems(newItems, startIndex, startPosition);
                                            servicio.jugador.prepare();
                                        }
                                    }
                                    // Repeat, shuffle and play flags are applied whether the queue
                                    // was replaced or kept. Repeat is clamped to 0 through 2, so 5
                                    // becomes 2.
                                    if (cmd.has("repetir")) {
                                        int mode = cmd.optInt("repetir");
                                        int repeat = RangesKt.coerceIn(mode, 0, 2);
                                        servicio.jugador.setRepeatMode(repeat);
                                    }
                                    if (cmd.has("aleatorio")) {
                                        servicio.shuffle = cmd.optBoolean("aleatorio");
                                    }
                                    if (cmd.has("sonar")) {
                                        servicio.setPlaying(cmd.optBoolean("sonar"));
                                    }
                                }
                                break;
                            case 109620547:
                                if (action.equals("sonar")) {
                                    servicio.setPlaying(cmd.optBoolean("si"));
                                }
                                break;
                            case 112217741:
                                if (action.equals("vista")) {
                                    // The local view flag is cleared before the requested view is
                                    // shown; without "cual" the player view is used.
                                    servicio.showingLyrics = false;
                                    String cual = cmd.optString("cual", "reproductor");
                                    cual.getClass();
                                    PlayerState.showView(cual);
                                }
                                break;
                            case 632421524:
                                if (action.equals("volumen")) {
                                    int nivel = cmd.optInt("nivel", 100);
                                    // The level is clamped to 0 through 100 and scaled to 0 to 1,
                                    // so 150 gives 1.0 and 50 gives 0.5, before the volume is
                                    // applied.
                                    int clamped = RangesKt.coerceIn(nivel, 0, 100);
                                    servicio.volume = clamped / 100.0f;
                                    servicio.applyVolume();
                                }
                                break;
                            case 1094306869:
                                if (action.equals("repetir")) {
                                    int mode = cmd.optInt("modo");
                                    int repeat = RangesKt.coerceIn(mode, 0, 2);
                                    servicio.jugador.setRepeatMode(repeat);
                                }
                                break;
                            case 1379210580:
                                if (action.equals("servidor")) {
                                    // Task 14 "servidor": builds the server URL from the address
                                    // the client connected from plus the port it sent.
                                    InetAddress host = client.address;
                                    String ip;
                                    if (host instanceof Inet6Address) {
                                        // Drop the scope id and wrap the address in brackets for the URL.
                                        String hostAddress = ((Inet6Address) host).getHostAddress();
                                        if (hostAddress != null) {
                                            // An IPv6 address text may carry a '%' scope suffix,
                                            // which is cut off before the brackets are added.
                                            int scopeStart = StringsKt.indexOf(hostAddress, '%', 0, false);
                                            if (scopeStart != -1) {
                                                hostAddress = hostAddress.substring(0, scopeStart);
                                            }
                                        }
                                        ip = "[" + hostAddress + "]";
                                    } else {
                                        // IPv4 addresses are used as printed, without brackets.
                                        ip = host.getHostAddress();
                                    }
                                    int port = cmd.optInt("puerto");
                                    String url = "http://" + ip + ":" + port;
                                    String llave = cmd.optString("llave");
                                    llave.getClass();
                                    ServerLink conexion = new ServerLink(url, llave);
                                    PlayerState.server.setValue(conexion);
                                    // Here the sequence is set straight from "n", keeping the old
                                    // value only when "n" is absent, so it can go down; the max
                                    // step after the switch cannot raise it back.
                                    servicio.sequenceNumber = cmd.optLong("n", servicio.sequenceNumber);
                                    servicio.prefetchUpcoming();
                                }
                                break;
                            case 1557845417:
                                if (action.equals("detener")) {
                                    servicio.jugador.stop();
                                }
                                break;
                        }
                        // The sequence only ever rises here. For example, with a sequence of 10, a
                        // command with n 7 leaves it at 10 and one with n 12 raises it to 12.
                        if (cmd.has("n")) {
                            long received = cmd.optLong("n");
                            servicio.sequenceNumber = Math.max(servicio.sequenceNumber, received);
                        }
                        // State is synced after every accepted command, including unknown types.
                        servicio.publishState();
                    }
                    return;
                }
                case 15: {
                    // Task 15: handles a client session ending; nothing happens unless that client
                    // is the service's current control client.
                    PhoneLinkServer server = (PhoneLinkServer) this.target;
                    LinkedClient client = (LinkedClient) this.data;
                    FlagHolder goodbyeFlag = (FlagHolder) this.extra;
                    ServiceBridge bridge = server.bridge;
                    boolean saidGoodbye = goodbyeFlag.value;
                    ServicioTele servicio = bridge.service;
                    if (servicio.connection == client) {
                        // The control client and the shared controller state are cleared first.
                        // Playback is torn down only when the end asks for it.
                        servicio.connection = null;
                        PlayerState.controller.setValue(null);
                        if (saidGoodbye) {
                            Prefetcher prefetcher = servicio.adelanto;
                            // The prefetcher must be set by now; if it is not, throwUninitialized
                            // throws.
                            if (prefetcher == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("adelanto");
                                throw null;
                            }
                            // Both the running future and the pending job are cancelled, so no
                            // prefetch keeps going after playback stops.
                            Future task = prefetcher.task;
                            if (task != null) {
                                task.cancel(true);
                            }
                            PrefetchJob pending = prefetcher.job;
                            if (pending != null) {
                                pending.cancelled = true;
                            }
                            // Stopping, clearing the queue, clearing the server link and showing
                            // the player view return the service to its idle screen.
                            servicio.jugador.stop();
                            servicio.jugador.clearMediaItems();
                            PlayerState.server.setValue(null);
                            PlayerState.showView("reproductor");
                        }
                    }
                    return;
                }
                case 16: {
                    // Task 16: downloads the lyrics for a media id from the linked server on this
                    // thread, then posts the parsed result back to the service handler.
                    ServicioTele servicio = (ServicioTele) this.target;
                    ServerLink link = (ServerLink) this.data;
                    String mediaId = (String) this.extra;
                    Object descargaSegura;
                    try {
                        String urlStr = link.url("/l/".concat(mediaId));
                        HttpURLConnection http = (HttpURLConnection) new URL(urlStr).openConnection();
                        // Connect is limited to 5 seconds and read to 20 seconds, so a stalled
                        // server ends in an exception, which is caught below.
                        http.setConnectTimeout(5000);
                        http.setReadTimeout(20000);
                        try {
                            // Any status other than 200 gives null instead of a body.
                            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                descargaSegura = null;
                            } else {
                                InputStream in = http.getInputStream();
                                try {
                                    // The buffer starts at the larger of 8 KiB and the bytes
                                    // available now, and grows as chunks are written.
                                    int initialSize = Math.max(8192, in.available());
                                    ByteArrayOutputStream result = new ByteArrayOutputStream(initialSize);
                                    byte[] chunk = new byte[8192];

                                    // read returns -1 at end of stream, which ends the loop; each
                                    // chunk is copied only up to the count actually read.
                                    for (int bytesRead = in.read(chunk); bytesRead >= 0; bytesRead = in.read(chunk)) {
                                        result.write(chunk, 0, bytesRead);
                                    }
                                    descargaSegura = new String(result.toByteArray(), Charsets.utf8);
                                } catch (Throwable throwable) {
                                    try {
                                        throw throwable;
                                    } finally {
                                        // Closes the stream while keeping the original throwable
                                        // as the one that is raised.
                                        CloseableKt.closeFinally(in, throwable);
                                    }
                                }
                                in.close();
                            }
                        } finally {
                            // The connection is always disconnected, including when the status
                            // check or the read throws.
                            http.disconnect();
                        }
                    } catch (Throwable error) {
                        // Any failure, network or otherwise, is wrapped in a FailureResult instead
                        // of being thrown.
                        descargaSegura = new FailureResult(error);
                    }
                    String body;
                    // Both a failure and a non-200 status end up as a null body, and parsing is
                    // skipped for null.
                    body = (descargaSegura instanceof FailureResult) ? null : (String) descargaSegura;

                    Lyrics lyrics = (body != null) ? LyricsParser.parse(body) : null;

                    // Posting a type 17 task makes onLyricsLoaded run on the service handler's
                    // thread. It is always posted, even with a null result, so the caller learns
                    // that the load ended.
                    servicio.handler.post(new DispatchTask(servicio, mediaId, lyrics, 17));
                    return;
                }
                case 17: {
                    // Task 17: delivers the media id and the possibly-null parsed lyrics to the
                    // service on the handler thread.
                    ServicioTele servicio = (ServicioTele) this.target;
                    String mediaId = (String) this.data;
                    Lyrics lyrics = (Lyrics) this.extra;
                    servicio.onLyricsLoaded(mediaId, lyrics);
                    return;
                }
                case 18: {
                    // Task 18: once the source future is done, maps its value with the function
                    // into the result future, passing any failure through.
                    ListenableFuture future = (ListenableFuture) this.target;
                    SettableResult result = (SettableResult) this.data;
                    Function mapper = (Function) this.extra;
                    Object futureResult;
                    try {
                        // getDone reads the value of a future that has already completed; each way
                        // it can fail is mapped onto the result.
                        futureResult = Futures.getDone(future);
                    } catch (CancellationException e) {
                        // Cancelling the source cancels the result, with no interrupt.
                        result.cancel(false);
                        return;
                    } catch (ExecutionException e) {
                        Throwable underlyingError = e.getCause();
                        // The cause of an ExecutionException is passed on so the result holds the
                        // real error; the wrapper itself is used only if there is no cause.
                        result.setException(underlyingError != null ? underlyingError : e);
                        return;
                    } catch (RuntimeException e) {
                        result.setException(e);
                        return;
                    } catch (Error e) {
                        result.setException(e);
                        return;
                    }

                    // Mapping happens outside the first try, so an exception from the mapper
                    // becomes the result's exception and is not mistaken for a source failure.
                    try {
                        Object transformedResult = mapper.apply(futureResult);
                        result.setResult(transformedResult);
                    } catch (Throwable e) {
                        result.setException(e);
                    }
                    return;
                }
                default: {
                    // Default: runs the task and completes the result with the stored command
                    // result, unless the result was already cancelled.
                    SettableResult result = (SettableResult) this.target;
                    PostedTask task = (PostedTask) this.data;
                    CommandResult commandResult = (CommandResult) this.extra;
                    try {
                        // A cancelled result is left as it is; the task does not run and the
                        // result is not completed.
                        if (!(result.value instanceof CancellationException)) {
                            task.run();
                            result.setResult(commandResult);
                        }
                    } catch (Throwable e) {
                        // If the task or completion throws, the throwable becomes the result's
                        // exception.
                        result.setException(e);
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Anything a branch lets escape is rethrown as-is, checked exceptions included, even
            // though run() cannot declare them.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets any throwable be thrown without being declared. The method
        // never returns normally; the RuntimeException return type only lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }
}
