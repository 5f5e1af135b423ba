/*
 * Runs the TV app's media session service. It builds a main player, which the session exposes, and
 * an outgoing player, which only plays out the tail of a track during crossfades. Both players
 * read from one shared on-disk song cache, and a preloader warms that cache with upcoming items.
 * The service advertises itself on the local network through NSD and a UDP broadcast listener. It
 * sends JSON state snapshots through its door object. The fields fading, fadeFactor and volume are
 * shared between the coroutines started in onCreate, the command handlers and the volume code, and
 * onDestroy releases everything onCreate set up.
 */
package com.sydavik.onda.tv

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.media.audiofx.Equalizer
import android.net.Uri
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.util.TypedValue
import android.view.Display
import android.view.WindowManager
import androidx.media3.session.MediaSessionService
import com.google.common.base.Suppliers
import com.google.common.collect.ImmutableList
import com.google.common.primitives.ImmutableIntArray
import java.io.File
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.SocketAddress
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import unnamed.AcceptLoop
import unnamed.AudioAttributes
import unnamed.AudioPlayer
import unnamed.BitmapLoader
import unnamed.CacheDataSourceFactory
import unnamed.CacheKeyFactory
import unnamed.ClientInfo
import unnamed.CommonUtils
import unnamed.CurrentTrack
import unnamed.DataSpec
import unnamed.DatabaseProvider
import unnamed.DiscoveryResponder
import unnamed.HttpDataSourceFactory
import unnamed.JsonUtils
import unnamed.LinkedClient
import unnamed.Lyrics
import unnamed.MediaSession
import unnamed.MediaSourceFactory
import unnamed.NoOpCacheEvictor
import unnamed.NotificationProvider
import unnamed.NsdListener
import unnamed.PhoneLinkServer
import unnamed.PhoneUrlResolver
import unnamed.PlatformUtils
import unnamed.PlaybackListener
import unnamed.PlayerBuilder
import unnamed.PlayerSettings
import unnamed.PlayerState
import unnamed.PrefetchTask
import unnamed.Prefetcher
import unnamed.ResolvingDataSourceFactory
import unnamed.ServiceBridge
import unnamed.ServiceRunnable
import unnamed.SessionImpl
import unnamed.SimpleCache
import unnamed.SongCache
import unnamed.SongEntry
import unnamed.SyncedLyrics
import unnamed.TaskRunnable
import unnamed.TrackItem
import unnamed.TrackMetadata

class ServicioTele : MediaSessionService() {
    /**
     * The main player, wrapped by the media session; every public control and state query goes
     * through it.
     */
    lateinit var jugador: AudioPlayer
    /**
     * Used only inside crossfade, where it replays the ending item from just ahead of the main
     * player's position and is then stopped and reset.
     */
    lateinit var saliente: AudioPlayer

    var mediaSession: MediaSession? = null
    lateinit var puerta: PhoneLinkServer
    lateinit var adelanto: Prefetcher
    /**
     * Filled by parseSongs and keyed by the same id used as the media item id, so a playing item
     * can be mapped back to its per-song gain and sequence fields.
     */
    @JvmField val songsById = HashMap<String, SongEntry>()

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @JvmField var shuffle = false
    var fadeJob: Job? = null
    /**
     * True only while crossfade skips the main player forward; it is cleared in a finally block so
     * an exception cannot leave it set.
     */
    @JvmField var internalUpdate = false
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val publishRunnable = ServiceRunnable(this, 0)
    @JvmField var showingLyrics = false
    @JvmField val playing: MutableStateFlow<Boolean> = MutableStateFlow(false)
    @JvmField var errorCount = 0
    @JvmField val executor: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "onda-letras").apply { isDaemon = true } }
    /**
     * The user level, from 0 to 1, which publishState reports multiplied by 100 as "vo".
     */
    @JvmField var volume = 1f
    var fadeFactor = 1f
    /**
     * While true, applyVolume leaves the main player alone because the crossfade loop is driving
     * both players' volumes.
     */
    var fading = false
    @JvmField var connection: LinkedClient? = null
    @JvmField var sequenceNumber = 0L
    /**
     * Reported once as "sa" by publishState and then reset to -1.
     */
    @JvmField var discontinuityReason = -1
    @JvmField var equalizer: Equalizer? = null

    override fun onGetSession(controller: ClientInfo) = mediaSession

    /**
     * The effective level is song gain times user volume times fadeFactor, with the gain
     * defaulting to 1 when no item plays or its id is unknown; for example, gain 0.8, volume 0.5
     * and fadeFactor 1 give 0.4.
     */
    fun currentVolume() =
        (jugador.getCurrentMediaItem()?.mediaId?.let(songsById::get)?.gain ?: 1f) * volume * fadeFactor

    // Watches the playback position and starts a crossfade shortly before the current item ends
    suspend fun monitorCrossfade() {
        // Runs for as long as the service scope is active, polling every 250 ms while the player
        // passes the checks below.
        while (scope.isActive) {
            if (!jugador.isPlaying()) {
                playing.first { it }
                continue
            }
            delay(250L)
            // The crossfade length in seconds comes from the settings; 0 or less disables the
            // feature. repeatMode is reported as "re" and pauseAtEndOfMediaItems is the one toggled by the
            // "no" and "alTerminar" commands.
            val seconds = PlayerState.settings.value.fadeSeconds
            if (seconds > 0 && !fading && jugador.isPlaying() && jugador.run { verifyApplicationThread(); repeatMode } != 1 && jugador.hasNextMediaItem() &&
                !jugador.run { verifyApplicationThread(); pauseAtEndOfMediaItems }
            ) {
                val duration = jugador.getDuration()
                // Durations equal to the unknown sentinel, which publishState also maps to -1, and
                // tracks shorter than 30 s never crossfade.
                if (duration != -9223372036854775807L && duration >= 30000L) {
                    val remaining = duration - jugador.getCurrentPosition()
                    val window = seconds * 1000L
                    // With 6 seconds set, the window is 6000 ms, and a crossfade starts only when
                    // between 2000 and 6000 ms remain, so it never starts with too little track
                    // left to fade over.
                    if (remaining <= window && remaining >= window / 3L) {
                        val currentSong = jugador.getCurrentMediaItem()?.mediaId?.let(songsById::get)
                        // getNextMediaItemIndex() returns -1 when there is no next item, which leaves nextSong null
                        // and lets the crossfade proceed.
                        val nextSong = if (currentSong == null) null else jugador.getNextMediaItemIndex().let { next ->
                            if (next == -1) null else songsById[jugador.getMediaItemAt(next).mediaId]
                        }
                        // An item that directly continues the same sequence plays on without a crossfade
                        val continuesSequence = currentSong != null && nextSong != null && currentSong.sequenceId >= 0L &&
                            nextSong.sequenceId == currentSong.sequenceId && nextSong.sequencePosition == currentSong.sequencePosition + 1
                        if (!continuesSequence) {
                            // Because crossfade suspends until it finishes and sets fading, the
                            // loop cannot trigger a second one for the same transition.
                            crossfade()
                        }
                    }
                }
            }
        }
    }

    fun prefetchUpcoming() {
        val count = jugador.getMediaItemCount()
        if (count == 0 || PlayerState.server.value == null) return
        // Each offset from the progression is added to the current index to form the candidate
        // positions to warm in the cache.
        val currentIndex = jugador.getCurrentMediaItemIndex()

        val offsets: IntProgression = IntProgression.fromClosedRange(0, 2, 1)
        val upcomingIndices = ArrayList<Int>(offsets.count())
        val iterator: IntIterator = offsets.iterator()
        while (iterator.hasNext()) {
            upcomingIndices.add(iterator.nextInt() + currentIndex)
        }

        val targets = ArrayList<Int>()
        for (candidate in upcomingIndices) {
            // Positions past the end are dropped, unless repeatMode is 2, in which case they wrap modulo
            // the queue length; for example, with 5 items and a candidate of 6, the target becomes
            // 1.
            val target = if (candidate < count) candidate else if (jugador.run { verifyApplicationThread(); repeatMode } == 2) candidate % count else null
            if (target != null) {
                targets.add(target)
            }
        }

        // The LinkedHashSet removes repeats while keeping order, for example when a short queue
        // wraps back onto the current index.
        val unique = LinkedHashSet(targets).toList()
        val items = ArrayList<TrackItem>(unique.size)
        for (number in unique) {
            items.add(jugador.getMediaItemAt(number))
        }

        // Any earlier preload task is cancelled and flagged before a new one is submitted, so only
        // the latest set of specs keeps downloading.
        adelanto.task?.cancel(true)
        adelanto.job?.cancelled = true
        val specs = ArrayList<DataSpec>()
        for (item in items) {
            val config = item.localConfiguration
            // Items without a local configuration cannot be fetched and are skipped; each spec
            // uses the item's uri and the key from config.customCacheKey.
            val dataSpec = if (config == null) null else {
                val uri = config.uri
                checkNotNull(uri) { "The uri must be set." }
                DataSpec(uri, 0L, 1, null, Collections.EMPTY_MAP, 0L, -1L, config.customCacheKey, 0)
            }
            if (dataSpec != null) {
                specs.add(dataSpec)
            }
        }
        // The future is kept in adelanto.task so that the next call or onDestroy can cancel it.
        adelanto.task = adelanto.executor.submit(PrefetchTask(specs, adelanto))
    }

    override fun onCreate() {
        super.onCreate()
        // Set first, so other code can reach the service as soon as creation starts; it is cleared
        // again at the start of onDestroy.
        instance = this

        PlayerState.displayName = Settings.Global.getString(contentResolver, Settings.Global.DEVICE_NAME) ?: Build.MODEL

        // A taste profile saved as JSON under "gusto" is restored; malformed or unreadable data is
        // ignored and the current profile stays.
        val savedTaste = getSharedPreferences("tele", Context.MODE_PRIVATE).getString("gusto", null)
        if (savedTaste != null) {
            try {
                PlayerState.taste.value = CommonUtils.parseTaste(JSONObject(savedTaste))
            } catch (ignored: Throwable) {}
        }

        // The network source that the cache falls back to, given the label string and the two
        // timeout values.
        val upstreamFactory = ResolvingDataSourceFactory(HttpDataSourceFactory().apply {
            userAgent = "Onda for TV"
            connectTimeoutMs = 6000
            readTimeoutMs = 15000
        }, PhoneUrlResolver())
        val cacheFactory = CacheDataSourceFactory().apply {
            cacheKeyFactory = CacheKeyFactory.DEFAULT
            // The song cache is shared and created only once
            var cache = SongCache.instance
            if (cache == null) {
                synchronized(SongCache.lock) {
                    cache = SongCache.instance
                    if (cache == null) {
                        cache = SimpleCache(
                            File(this@ServicioTele.cacheDir, "canciones"),
                            NoOpCacheEvictor(),
                            DatabaseProvider(this@ServicioTele.applicationContext.applicationContext, "exoplayer_internal.db", null, 1)
                        )
                        SongCache.instance = cache
                    }
                }
            }
            this.cache = cache
            upstreamDataSourceFactory = upstreamFactory
        }

        // The preloader shares the cache factory, so prefetched data lands where both players read
        // it.
        adelanto = Prefetcher(cacheFactory)

        val builder = PlayerBuilder(this)
        val sourceFactory = MediaSourceFactory(cacheFactory)
        // The check on builder.buildCalled guards each setter; it becomes true only after every field is set,
        // just before the player is constructed.
        check(!builder.buildCalled)
        builder.mediaSourceFactorySupplier = Suppliers.ofInstance(sourceFactory)
        val attributes = AudioAttributes(2, 0, 1, 1, 0, false, true)
        check(!builder.buildCalled)
        builder.audioAttributes = attributes
        // The only setting that differs between the main builder and the outgoing one, where handleAudioFocus is
        // false.
        builder.handleAudioFocus = true
        check(!builder.buildCalled)
        builder.wakeMode = 2
        builder.wakeModeSet = true
        check(!builder.buildCalled)
        builder.buildCalled = true
        jugador = AudioPlayer(builder)
        jugador.listeners.add(PlaybackListener(this))

        val outgoingBuilder = PlayerBuilder(this)
        val outgoingSourceFactory = MediaSourceFactory(cacheFactory)
        check(!outgoingBuilder.buildCalled)
        outgoingBuilder.mediaSourceFactorySupplier = Suppliers.ofInstance(outgoingSourceFactory)
        val outgoingAttributes = AudioAttributes(2, 0, 1, 1, 0, false, true)
        check(!outgoingBuilder.buildCalled)
        outgoingBuilder.audioAttributes = outgoingAttributes
        outgoingBuilder.handleAudioFocus = false
        check(!outgoingBuilder.buildCalled)
        outgoingBuilder.wakeMode = 2
        outgoingBuilder.wakeModeSet = true
        check(!outgoingBuilder.buildCalled)
        outgoingBuilder.buildCalled = true
        saliente = AudioPlayer(outgoingBuilder)
        // The outgoing player receives the value read from the main player's audio session state.
        saliente.setAudioSessionId(jugador.run { verifyApplicationThread(); audioSessionState.get() })

        PlayerState.position = { jugador.getCurrentPosition() }

        val launchIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, ActividadTele::class.java).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val sessionBuilder = MediaSession.Builder(jugador, this)
        val sdkInt = Build.VERSION.SDK_INT
        // On SDK 31 and later, the session launch intent must be checked as targeting an activity.
        if (sdkInt >= 31) {
            require(launchIntent.isActivity)
        }
        sessionBuilder.sessionActivity = launchIntent
        check(!sessionBuilder.buildCalled)
        sessionBuilder.buildCalled = true
        val context: Context = sessionBuilder.context
        // Below SDK 27, the bitmap size is raised to at least 320 dp converted to pixels.
        var bitmapSize = SessionImpl.BITMAP_MAX_SIZE.get()
        if (sdkInt < 27) {
            bitmapSize = max(
                bitmapSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320f, context.resources.displayMetrics).toInt()
            )
        }
        var baseLoader = sessionBuilder.bitmapLoader
        if (baseLoader == null) {
            val decoder = BitmapLoader.Builder(context)
            // The decoder limit is twice the bitmap size minus one; for example, 512 gives 1023.
            decoder.maximumOutputDimension = bitmapSize * 2 - 1
            baseLoader = BitmapLoader.DataSourceLoader(decoder)
            sessionBuilder.bitmapLoader = baseLoader
        }
        var bitmapLoader: BitmapLoader = BitmapLoader.SizeLimited(baseLoader, bitmapSize)
        sessionBuilder.bitmapLoader = bitmapLoader
        // Only on SDK 29 is an extra size limit derived from the display, and it is cached in
        // MediaSession.Builder.bitmapSizesToAvoid so the display is measured only once.
        if (sdkInt == 29) {
            val cachedSizes = MediaSession.Builder.bitmapSizesToAvoid
            var sizes = cachedSizes.get()
            if (sizes == null) {
                val display: Display = context.getSystemService(WindowManager::class.java).defaultDisplay
                val size = Point()
                display.getSize(size)
                val realSize = Point()
                display.getRealSize(realSize)
                val realY = realSize.y
                val realX = realSize.x
                // Size of the display turned by 90 degrees
                val rotated = Point(realY - (realX - size.x), realX - (realY - size.y))
                // Each limit is the larger side divided by 6, so a 1920x1080 display gives 320 for
                // both orientations.
                val limits = intArrayOf(max(size.x / 6, size.y / 6), max(rotated.x / 6, rotated.y / 6))
                sizes = ImmutableIntArray.copyOf(limits)
                cachedSizes.set(sizes)
            }
            bitmapLoader = BitmapLoader.SizeAvoiding(bitmapLoader, sizes)
            sessionBuilder.bitmapLoader = bitmapLoader
        }
        sessionBuilder.bitmapLoader = BitmapLoader.Cached(bitmapLoader)
        mediaSession = MediaSession(
            sessionBuilder.context,
            sessionBuilder.player,
            sessionBuilder.sessionActivity,
            sessionBuilder.customLayout,
            sessionBuilder.mediaButtonPreferences,
            sessionBuilder.commandButtons,
            sessionBuilder.callback,
            sessionBuilder.tokenExtras,
            sessionBuilder.sessionExtras,
            sessionBuilder.bitmapLoader
        )

        val notificationBuilder = NotificationProvider.Builder(this)
        notificationBuilder.channelNameResourceId = R.string.canal_reproduccion
        check(!notificationBuilder.built)
        val notificationProvider = NotificationProvider(notificationBuilder)
        notificationBuilder.built = true
        notificationProvider.smallIconResourceId = R.drawable.ic_notificacion
        PlatformUtils.postOrRun(mainHandler, MediaSessionService.ProviderUpdate(this, notificationProvider))

        val door = PhoneLinkServer(this, ServiceBridge(this))
        puerta = door
        val serviceName = PlayerState.displayName!!
        // Network discovery is set up only once per door; ServerSocket(0) lets the system pick a
        // free port, which is then advertised.
        if (door.serverSocket == null) {
            val socket = ServerSocket(0)
            door.serverSocket = socket
            val acceptThread = Thread(AcceptLoop(door, socket), "onda-puerta")
            acceptThread.isDaemon = true
            acceptThread.start()
            val info = NsdServiceInfo()
            info.serviceName = serviceName
            info.serviceType = "_ondatv._tcp"
            info.port = socket.localPort
            // The TXT attributes carry the door id, the display name and the value "1" under the
            // key v.
            info.setAttribute("id", door.deviceId)
            info.setAttribute("n", serviceName)
            info.setAttribute("v", "1")
            val listener = NsdListener()
            door.registrationListener = listener
            val registered = runCatching { door.nsdManager.registerService(info, NsdManager.PROTOCOL_DNS_SD, listener) }
            // If registration fails, the listener is cleared so that onDestroy does not try to
            // unregister it.
            if (registered.exceptionOrNull() != null) {
                door.registrationListener = null
            }
            val port = socket.localPort
            // Broadcast socket that answers discovery requests on the local network
            val discoverySocket = runCatching {
                // The socket is created unbound so that reuseAddress and broadcast can be set
                // before binding, which reuse needs; any failure leaves discovery without the UDP
                // responder.
                val datagram = DatagramSocket(null as SocketAddress?)
                datagram.reuseAddress = true
                datagram.broadcast = true
                datagram.bind(InetSocketAddress(45289))
                datagram
            }.getOrNull()
            if (discoverySocket != null) {
                door.discoverySocket = discoverySocket
                door.multicastLock = runCatching {
                    val lock = (door.context.getSystemService("wifi") as WifiManager).createMulticastLock("onda:busqueda")
                    // The lock is not reference counted, so the single release in onDestroy frees
                    // it no matter how often it was acquired.
                    lock.setReferenceCounted(false)
                    lock.acquire()
                    lock
                }.getOrNull()
                // The responder thread answers with the service name and the TCP port chosen
                // above.
                val discoveryThread = Thread(DiscoveryResponder(discoverySocket, door, serviceName, port), "onda-puerta-busqueda")
                discoveryThread.isDaemon = true
                discoveryThread.start()
            }
        }

        // Three long-running coroutines start in the service scope and are cancelled together in
        // onDestroy.
        scope.launch {
            monitorCrossfade()
        }
        scope.launch {
            PlayerState.settings.collect { applyEqualizer(it) }
        }
        scope.launch {
            while (true) {
                playing.first { it }
                publishState()
                delay(1000L)
            }
        }
    }

    override fun onDestroy() {
        instance = null
        // Each close is wrapped separately so that one failure cannot stop the rest of the
        // teardown, and every handle is cleared afterwards.
        try { puerta.discoverySocket?.close() } catch (ignored: Throwable) {}
        puerta.discoverySocket = null
        try { puerta.multicastLock?.release() } catch (ignored: Throwable) {}
        puerta.multicastLock = null
        val listener = puerta.registrationListener
        if (listener != null) {
            try { puerta.nsdManager.unregisterService(listener) } catch (ignored: Throwable) {}
        }
        puerta.registrationListener = null
        try { puerta.serverSocket?.close() } catch (ignored: Throwable) {}
        puerta.serverSocket = null
        puerta.currentClient?.let { it.channel.close() }
        puerta.currentClient = null

        // The preload is cancelled before the scope, so no download keeps filling the cache after
        // shutdown.
        adelanto.task?.cancel(true)
        adelanto.job?.cancelled = true
        scope.cancel()
        // Drops any pending publishRunnable posted by onLyricsLoaded or the player listener.
        handler.removeCallbacksAndMessages(null)
        try { equalizer?.release() } catch (ignored: Throwable) {}
        saliente.release()

        mediaSession?.let { session ->
            val impl = session.impl
            impl.checkThread()
            impl.playerWrapper.player.release()
            try {
                // The session is removed from the shared static map under its lock before being
                // released; errors during release are ignored.
                synchronized(MediaSession.STATIC_LOCK) { MediaSession.SESSION_ID_TO_SESSION_MAP.remove(session.impl.sessionId) }
                session.impl.release()
            } catch (ignored: Exception) {}
        }
        mediaSession = null
        PlayerState.server.value = null
        PlayerState.controller.value = null
        super.onDestroy()
    }

    override fun onTaskRemoved(intent: Intent?) {
        // Swiping the task away keeps the service alive only while the player reports getPlayWhenReady() and
        // still has items queued.
        if (!jugador.getPlayWhenReady() || jugador.getMediaItemCount() == 0) stopSelf()
    }

    fun applyEqualizer(settings: PlayerSettings) {
        val eq = equalizer ?: return
        try {
            // The setting string is split on ';': field 0 set to "1" enables the effect, and field
            // 2 lists the gains separated by commas.
            val fields = settings.equalizer.split(';')
            val enabled = fields.getOrNull(0) == "1"
            eq.enabled = enabled
            if (enabled) {
                val bands = fields.getOrNull(2)
                if (bands != null) {
                    val gains = bands.split(',').mapNotNullTo(ArrayList(), String::toFloatOrNull)
                    // Exactly five parsed numbers are required, one per reference centre in
                    // interpolateGain; otherwise the band levels stay unchanged.
                    if (gains.size == 5) {
                        val levelRange = eq.bandLevelRange
                        for (i in 0 until eq.numberOfBands) {
                            val band = i.toShort()
                            // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz;
                            // gains in dB times 100 become millibels, clamped to the device range,
                            // so 3.5 dB becomes 350.
                            val gain = interpolateGain(eq.getCenterFreq(band) / 1000f, gains)
                            eq.setBandLevel(band, ((gain * 100).toInt().coerceIn(levelRange[0].toInt(), levelRange[1].toInt())).toShort())
                        }
                    }
                }
            }
        } catch (ignored: Throwable) {}
    }

    fun applyVolume() {
        if (!fading) jugador.setVolume(currentVolume())
    }

    fun publishState() {
        // Publishing cancels any pending delayed publish.
        handler.removeCallbacks(publishRunnable)
        val count = jugador.getMediaItemCount()
        val range = 0 until count
        val idsList = ArrayList<String>(range.count())
        val iterator: IntIterator = range.iterator()
        while (iterator.hasNext()) {
            idsList.add(jugador.getMediaItemAt(iterator.nextInt()).mediaId)
        }

        // "in" is -1 for an empty queue and "du" is -1 when the duration is the unknown sentinel.
        val current = if (count == 0) -1 else jugador.getCurrentMediaItemIndex()
        val po = jugador.getCurrentPosition()
        val du = jugador.getDuration().let { if (it == -9223372036854775807L) -1L else it }
        val so = jugador.getPlayWhenReady()
        val fa = jugador.getPlaybackState()
        val re = jugador.run { verifyApplicationThread(); repeatMode }
        val al = shuffle
        val vo = (volume * 100f).roundToInt()
        val vi = PlayerState.view.value
        val sa = discontinuityReason
        val pt = jugador.run { verifyApplicationThread(); pauseAtEndOfMediaItems }

        // Reset even when no link exists, so a reason is never sent twice.
        discontinuityReason = -1

        val json = JsonUtils.newMessage("estado")
            .put("ids", JSONArray(idsList))
            .put("in", current).put("po", po).put("du", du).put("so", so)
            .put("fa", fa).put("re", re).put("al", al).put("vo", vo)
            .put("vi", vi).put("sa", sa).put("pt", pt)
            .put("n", sequenceNumber)
        // Without a link, nothing is sent; otherwise the send runs on puerta.sender, and a rejected task
        // is dropped silently.
        val link = puerta.currentClient
        if (link != null) {
            try {
                puerta.sender.execute(TaskRunnable(puerta, link, json))
            } catch (ignored: Throwable) {}
        }
    }

    fun setSleepMode(mode: String) {
        when (mode) {
            "bajar" -> {
                // "bajar" replaces any running fade job with a new one; "no" clears pauseAtEndOfMediaItems, cancels the
                // fade and restores full fadeFactor; "alTerminar" sets it; any other command does
                // nothing.
                fadeJob?.let { it.cancel(null) }
                fadeJob = scope.launch { fadeDown() }
            }
            "no" -> {
                jugador.run { verifyApplicationThread(); if (pauseAtEndOfMediaItems) { pauseAtEndOfMediaItems = false; internalHandler.obtainMessage(23, 0, 0).sendToTarget() } }
                fadeJob?.let { it.cancel(null) }
                fadeJob = null
                fadeFactor = 1f
                applyVolume()
            }
            "alTerminar" -> {
                jugador.run { verifyApplicationThread(); if (!pauseAtEndOfMediaItems) { pauseAtEndOfMediaItems = true; internalHandler.obtainMessage(23, 1, 0).sendToTarget() } }
            }
        }
    }

    // Lowers fadeFactor step by step to silence, applying the volume each time, then pauses; "no" or
    // playing again restores the volume
    suspend fun fadeDown() {
        for (step in FADE_STEPS - 1 downTo 0) {
            fadeFactor = step / FADE_STEPS.toFloat()
            applyVolume()
            delay(FADE_STEP_MS)
        }
        jugador.setPlayWhenReady(false)
    }

    // Plays the current item on the outgoing player and fades it out while the main player moves to the next item
    suspend fun crossfade() {
        // The outgoing player starts 500 ms ahead of the main position, which gives it time to
        // prepare before the main player reaches that point.
        val current = jugador.getCurrentMediaItem() ?: return
        fading = true
        // The outgoing level leaves fadeFactor out here, since the fade loop applies it.
        val baseVolume = (current.mediaId?.let(songsById::get)?.gain ?: 1f) * volume
        try {
            val startPosition = jugador.getCurrentPosition() + 500L
            saliente.setMediaItem(current, startPosition)
            saliente.setVolume(fadeFactor * baseVolume)
            saliente.prepare()
            val deadline = SystemClock.elapsedRealtime() + 1500L
            // The crossfade waits at most 1500 ms for the outgoing player to report 3, and aborts
            // if the main player stops meanwhile.
            while (saliente.getPlaybackState() != 3) {
                if (SystemClock.elapsedRealtime() > deadline || !jugador.getPlayWhenReady()) return
                delay(10L)
            }
            // Waiting until the main player passes startPosition keeps both players on the same
            // audio; the crossfade aborts if playback stops or the item changes.
            while (jugador.getCurrentPosition() < startPosition) {
                if (!jugador.getPlayWhenReady() || jugador.getCurrentMediaItem() !== current) return
                delay(5L)
            }
            val remaining = jugador.getDuration() - startPosition
            // The fade spans whatever is left of the track, with at least 1 s; a 200000 ms track
            // started at 195000 fades over 5000 ms, while one started at 199500 still fades over
            // 1000 ms.
            val fadeDuration: Float = (if (remaining < 1000L) 1000L else remaining).toFloat()
            saliente.setPlayWhenReady(true)
            // The main player is muted before it skips to the next item, so the new track starts
            // silent and then fades in.
            jugador.setVolume(0f)
            internalUpdate = true
            try {
                jugador.seekToNextMediaItem()
            } finally {
                internalUpdate = false
            }
            val start = SystemClock.elapsedRealtime()
            while (jugador.getPlayWhenReady()) {
                var progress = (SystemClock.elapsedRealtime() - start) / fadeDuration
                if (progress > 1f) {
                    progress = 1f
                }
                // Angle runs from 0 to π/2, and cosine and sine keep the combined power constant;
                // at progress 0.5 both gains are about 0.707.
                val angle = (PI.toFloat() * progress / 2f).toDouble()
                saliente.setVolume(fadeFactor * baseVolume * cos(angle).toFloat())
                // The incoming level uses currentVolume, so it already includes the new song's
                // gain and any user volume change made during the fade.
                jugador.setVolume(sin(angle).toFloat() * currentVolume())
                if (progress >= 1f) break
                delay(40L)
            }
        } finally {
            // Every exit, including the early returns, goes through here: the outgoing player is
            // stopped and reset and the main volume is restored.
            fading = false
            saliente.stop()
            saliente.clearMediaItems()
            jugador.setVolume(currentVolume())
        }
    }

    fun setPlaying(playWhenReady: Boolean) {
        if (playWhenReady) {
            if (jugador.getPlaybackState() == 1) jugador.prepare()
            // Resuming playback also cancels a running fade-down through the "no" command.
            if (fadeJob != null) setSleepMode("no")
        }
        jugador.setPlayWhenReady(playWhenReady)
    }

    fun parseSongs(link: LinkedClient, message: JSONObject): ArrayList<TrackItem> {
        val songs = JsonUtils.parseSongs(message.optJSONArray("canciones"))
        // Songs are registered before their items are built, so that volume and crossfade lookups
        // find them as soon as an item plays.
        songs.forEach { songsById[it.id] = it }
        val items = ArrayList<TrackItem>(songs.size)
        songs.forEach { items.add(buildMediaItem(link.id, it)) }
        return items
    }

    fun onLyricsLoaded(mediaId: String, lyrics: Lyrics?) {
        val current = jugador.getCurrentMediaItem()
        // Updates for any track other than the one now loaded are ignored.
        if (current == null || current.mediaId != mediaId) return

        PlayerState.currentTrack.value = CurrentTrack(mediaId, lyrics)

        val vi = PlayerState.view.value
        val autoLyrics = PlayerState.settings.value.autoLyrics

        // The app switches to the lyrics view only when the setting autoLyrics is on, the lyrics are synced and
        // the player view is shown; it switches back only if it made the switch itself, so a
        // lyrics view the user opened stays.
        if (autoLyrics && lyrics is SyncedLyrics && vi == "reproductor") {
            showingLyrics = true
            PlayerState.showView("letra")
            handler.removeCallbacks(publishRunnable)
            // Removing the previous post first collapses rapid state changes into a single
            // publish 80 ms later.
            handler.postDelayed(publishRunnable, 80L)
        } else if (showingLyrics && lyrics !is SyncedLyrics && vi == "letra") {
            showingLyrics = false
            PlayerState.showView("reproductor")
            handler.removeCallbacks(publishRunnable)
            handler.postDelayed(publishRunnable, 80L)
        }
    }

    companion object {
        @JvmField
        @Volatile
        var instance: ServicioTele? = null

        const val FADE_STEPS = 60
        const val FADE_STEP_MS = 500L

        @JvmStatic
        fun buildMediaItem(prefix: String, song: SongEntry): TrackItem {
            val clipping = TrackItem.ClippingBuilder()
            val drm = TrackItem.DrmBuilder()
            val streamKeys = Collections.EMPTY_LIST
            val subtitles = ImmutableList.of<Any>()
            val live = TrackItem.LiveBuilder()
            val requestMetadata = TrackItem.RequestMetadata.EMPTY
            val mediaId = song.id
            val uri = Uri.Builder().scheme("onda").authority("telefono").path("/c/" + mediaId).build()
            val cacheKey = prefix + "/" + mediaId
            val metadata = TrackMetadata.Builder()
            metadata.title = song.title
            metadata.artist = song.artist
            metadata.albumTitle = song.album
            metadata.isPlayable = true
            metadata.isBrowsable = false
            metadata.mediaType = 1
            metadata.extras = Bundle()
            val mediaMetadata = TrackMetadata(metadata)
            // A DRM configuration with a licenseUri requires a scheme; since no scheme is set here, no DRM
            // configuration is attached.
            check(drm.licenseUri == null || drm.scheme != null)
            val localConfig = TrackItem.LocalConfiguration(
                uri,
                null,
                if (drm.scheme != null) TrackItem.Drm(drm) else null,
                null,
                streamKeys,
                cacheKey,
                subtitles,
                -9223372036854775807L
            )
            return TrackItem(mediaId, TrackItem.Clipping(clipping), localConfig, TrackItem.Live(live), mediaMetadata, requestMetadata)
        }

        // Gain for a frequency, interpolated on a logarithmic scale between the five band centres
        @JvmStatic
        fun interpolateGain(frequency: Float, gains: ArrayList<Float>): Float {
            // Reference centres are given in Hz; outside 60 to 14000 Hz, no interpolation takes
            // place.
            val centers = floatArrayOf(60f, 230f, 910f, 3600f, 14000f)
            if (frequency <= centers[0]) return gains.first()
            if (frequency >= centers[4]) return gains.last()

            // Because the frequency lies strictly between the outer centres, lower is between 0
            // and 3, so upper never passes the last gain.
            val lower = centers.indexOfLast { it <= frequency }
            val upper = lower + 1
            // The fraction is measured on a log scale; for 455 Hz between 230 and 910 it is about
            // 0.496, so gains of 2 and 6 give about 3.98.
            val fraction = ((ln(frequency) - ln(centers[lower])) / (ln(centers[upper]) - ln(centers[lower]))).coerceIn(0f, 1f)

            return (gains[upper] - gains[lower]) * fraction + gains[lower]
        }
    }
}
