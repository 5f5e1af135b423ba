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
import android.net.nsd.NsdServiceInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.TypedValue
import android.view.Display
import android.view.WindowManager
import androidx.media3.session.MediaSessionService
import java.io.File
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.SocketAddress
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.sin
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ap0
import unnamed.ay0
import unnamed.ay1
import unnamed.bp0
import unnamed.bs1
import unnamed.bw
import unnamed.cj1
import unnamed.d
import unnamed.d60
import unnamed.e
import unnamed.e9
import unnamed.eb
import unnamed.ef
import unnamed.ej1
import unnamed.eq0
import unnamed.fg0
import unnamed.fj1
import unnamed.gf
import unnamed.gm
import unnamed.hi
import unnamed.hm
import unnamed.ht
import unnamed.ht1
import unnamed.i50
import unnamed.ij
import unnamed.ij0
import unnamed.iy0
import unnamed.jx0
import unnamed.jz0
import unnamed.k52
import unnamed.kb
import unnamed.kx1
import unnamed.li
import unnamed.lx0
import unnamed.mg
import unnamed.mt
import unnamed.mt0
import unnamed.mx0
import unnamed.mz1
import unnamed.ns0
import unnamed.nx0
import unnamed.o3
import unnamed.ox0
import unnamed.p02
import unnamed.p3
import unnamed.pr
import unnamed.ps0
import unnamed.px0
import unnamed.q3
import unnamed.q40
import unnamed.qh
import unnamed.qx0
import unnamed.rk1
import unnamed.rx0
import unnamed.rz0
import unnamed.s62
import unnamed.sy0
import unnamed.t3
import unnamed.tc2
import unnamed.u3
import unnamed.ua
import unnamed.un
import unnamed.vb1
import unnamed.vi0
import unnamed.vo0
import unnamed.vr1
import unnamed.vx0
import unnamed.wc1
import unnamed.wi0
import unnamed.wr1
import unnamed.wy0
import unnamed.xi0
import unnamed.xr1
import unnamed.yv
import unnamed.yw1
import unnamed.yy0
import unnamed.zr1
import unnamed.zu
import unnamed.zv
import unnamed.zw1
import unnamed.zx0

class ServicioTele : MediaSessionService() {
    /**
     * The main player, wrapped by the media session; every public control and state query goes
     * through it.
     */
    lateinit var jugador: i50
    /**
     * Used only inside crossfade, where it replays the ending item from just ahead of the main
     * player's position and is then stopped and reset.
     */
    lateinit var saliente: i50

    var mediaSession: yy0? = null
    lateinit var puerta: fj1
    lateinit var adelanto: q3
    /**
     * Filled by parseSongs and keyed by the same id used as the media item id, so a playing item
     * can be mapped back to its per-song gain (g) and sequence fields (i, j).
     */
    val songsById = HashMap<String, ij>()

    val scope = pr(wc1.G(mz1(null), ps0.a))

    var autoAdvance = false
    var fadeJob: yw1? = null
    /**
     * True only while crossfade skips the main player forward; it is cleared in a finally block so
     * an exception cannot leave it set.
     */
    var internalUpdate = false
    val handler = Handler(Looper.getMainLooper())
    val toggleRunnable = vr1(this, 0)
    var showingLyrics = false
    val flag: kx1 = qh.c(false)
    var index = 0
    val executor: ExecutorService = Executors.newSingleThreadExecutor(o3(2))
    /**
     * The user level, from 0 to 1, which publishState reports multiplied by 100 as "vo".
     */
    var volume = 1f
    var fadeFactor = 1f
    /**
     * While true, applyVolume leaves the main player alone because the crossfade loop is driving
     * both players' volumes.
     */
    var fading = false
    var connection: li? = null
    var sequenceNumber = 0L
    /**
     * Reported once as "sa" by publishState and then reset to -1.
     */
    var savedIndex = -1
    var equalizer: Equalizer? = null

    override fun onGetSession(controller: wy0) = mediaSession

    /**
     * The effective level is song gain times user volume times fadeFactor, with the gain
     * defaulting to 1 when no item plays or its id is unknown; for example, gain 0.8, volume 0.5
     * and fadeFactor 1 give 0.4.
     */
    fun currentVolume() =
        (jugador.a0()?.a?.let(songsById::get)?.g ?: 1f) * volume * fadeFactor

    // Watches the playback position and starts a crossfade shortly before the current item ends
    suspend fun monitorCrossfade() {
        // Runs for as long as the service scope is active, polling every 250 ms while the player
        // passes the checks below.
        while (kb.F(scope)) {
            if (!jugador.q0()) {
                tc2.F(flag, bs1(2, null))
                continue
            }
            ij0.F(250L)
            // The crossfade length in seconds comes from the settings; 0 or less disables the
            // feature. H is the value publishState reports as "re" and O the one toggled by the
            // "no" and "alTerminar" commands.
            val seconds = (p02.d.i.value as t3).e
            if (seconds > 0 && !fading && jugador.q0() && jugador.run { O0(); H } != 1 && jugador.l0() &&
                !jugador.run { O0(); O }
            ) {
                val duration = jugador.d0()
                // Durations equal to the unknown sentinel, which publishState also maps to -1, and
                // tracks shorter than 30 s never crossfade.
                if (duration != -9223372036854775807L && duration >= 30000L) {
                    val remaining = duration - jugador.Q()
                    val window = seconds * 1000L
                    // With 6 seconds set, the window is 6000 ms, and a crossfade starts only when
                    // between 2000 and 6000 ms remain, so it never starts with too little track
                    // left to fade over.
                    if (remaining <= window && remaining >= window / 3L) {
                        val currentSong = jugador.a0()?.a?.let(songsById::get)
                        // g0() returns -1 when there is no next item, which leaves nextSong null
                        // and lets the crossfade proceed.
                        val nextSong = if (currentSong == null) null else jugador.g0().let { next ->
                            if (next == -1) null else songsById[jugador.e0(next).a]
                        }
                        // An item that directly continues the same sequence plays on without a crossfade
                        val continuesSequence = currentSong != null && nextSong != null && currentSong.i >= 0L &&
                            nextSong.i == currentSong.i && nextSong.j == currentSong.j + 1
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
        val count = jugador.f0()
        if (count == 0 || p02.l.i.value == null) return
        // Each offset from the progression is added to the current index to form the candidate
        // positions to warm in the cache.
        val currentIndex = jugador.z()

        val offsets: vi0 = xi0(0, 2, 1)
        val upcomingIndices = ArrayList<Int>(hm.p0(offsets))
        val iterator = offsets.iterator() as wi0
        while (iterator.k) {
            upcomingIndices.add(iterator.nextInt() + currentIndex)
        }

        val list = ArrayList<Int>()
        for (candidate in upcomingIndices) {
            // Positions past the end are dropped, unless H is 2, in which case they wrap modulo
            // the queue length; for example, with 5 items and a candidate of 6, the target becomes
            // 1.
            val target = if (candidate < count) candidate else if (jugador.run { O0(); H } == 2) candidate % count else null
            if (target != null) {
                list.add(target)
            }
        }

        // The LinkedHashSet removes repeats while keeping order, for example when a short queue
        // wraps back onto the current index.
        val unique = gm.H0(LinkedHashSet(list))
        val preloader = adelanto
        val vxList = ArrayList<vx0>(hm.p0(unique))
        for (number in unique) {
            vxList.add(jugador.e0(number))
        }

        // Any earlier preload task is cancelled and flagged before a new one is submitted, so only
        // the latest set of specs keeps downloading.
        preloader.c?.cancel(true)
        preloader.d?.h = true
        val specs = ArrayList<mt>()
        for (item in vxList) {
            val config = item.b
            // Items without a local configuration cannot be fetched and are skipped; each spec
            // uses the item's uri and the key from config.f.
            val dataSpec = if (config == null) null else {
                val emptyMap = Collections.EMPTY_MAP
                val uri = config.a
                val key = config.f
                tc2.s(uri, "The uri must be set.")
                mt(uri, 0L, 1, null, emptyMap, 0L, -1L, key, 0)
            }
            if (dataSpec != null) {
                specs.add(dataSpec)
            }
        }
        // The future is kept in preloader.c so that the next call or onDestroy can cancel it.
        preloader.c = preloader.b.submit(p3(0, specs, preloader))
    }

    override fun onCreate() {
        super.onCreate()
        // Set first, so other code can reach the service as soon as creation starts; it is cleared
        // again at the start of onDestroy.
        instance = this

        p02.v = ij0.W(this)

        // A theme saved as JSON under "gusto" is restored; malformed or unreadable data is ignored
        // and the current theme stays.
        val string = getSharedPreferences("tele", 0).getString("gusto", null)
        if (string != null) {
            try {
                val theme = qh.t(JSONObject(string))
                p02.s.h(null, theme)
            } catch (ignored: Throwable) {}
        }

        // The network source that the cache falls back to, given the label string and the two
        // timeout values.
        val upstreamFactory = ns0(mg(1, false).apply {
            l = "Onda for TV"
            i = 6000
            j = 15000
        }, hi(4))
        val cacheFactory = e9(7, false).apply {
            k = zu(11)
            // The song cache is shared and created only once
            var cache = u3.x
            if (cache == null) {
                synchronized(u3.w) {
                    cache = u3.x
                    if (cache == null) {
                        cache = ht1(
                            File(this@ServicioTele.cacheDir, "canciones"),
                            vo0(),
                            zw1(this@ServicioTele.applicationContext.applicationContext, "exoplayer_internal.db", null, 1)
                        )
                        u3.x = cache
                    }
                }
            }
            j = cache
            l = upstreamFactory
        }

        // The preloader shares the cache factory, so prefetched data lands where both players read
        // it.
        adelanto = q3(cacheFactory)

        val builder = q40(this)
        val sourceFactory = bw(cacheFactory)
        // The check on builder.p guards each setter; p becomes true only after every field is set,
        // just before the player is constructed.
        tc2.x(!builder.p)
        builder.c = eb(2, sourceFactory)
        val attributes = ua(2, 0, 1, 1, 0, false, true)
        tc2.x(!builder.p)
        builder.g = attributes
        // The only setting that differs between the main builder and the outgoing one, where h is
        // false.
        builder.h = true
        tc2.x(!builder.p)
        builder.i = 2
        builder.j = true
        tc2.x(!builder.p)
        builder.p = true
        jugador = i50(builder)
        jugador.m.a(wr1(this))

        val outgoingBuilder = q40(this)
        val outgoingSourceFactory = bw(cacheFactory)
        tc2.x(!outgoingBuilder.p)
        outgoingBuilder.c = eb(2, outgoingSourceFactory)
        val outgoingAttributes = ua(2, 0, 1, 1, 0, false, true)
        tc2.x(!outgoingBuilder.p)
        outgoingBuilder.g = outgoingAttributes
        outgoingBuilder.h = false
        tc2.x(!outgoingBuilder.p)
        outgoingBuilder.i = 2
        outgoingBuilder.j = true
        tc2.x(!outgoingBuilder.p)
        outgoingBuilder.p = true
        saliente = i50(outgoingBuilder)
        // The outgoing player receives the value read from the main player's C.
        saliente.F0(jugador.run { O0(); C.c() } as Int)

        p02.w = d(10, this)

        val launchIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, ActividadTele::class.java).setFlags(536870912),
            201326592
        )

        val sessionBuilder = sy0(jugador, this)
        val sdkInt = Build.VERSION.SDK_INT
        // On SDK 31 and later, the session launch intent must be checked as targeting an activity.
        if (sdkInt >= 31) {
            tc2.l(launchIntent.isActivity)
        }
        sessionBuilder.d = launchIntent
        tc2.x(!sessionBuilder.k)
        sessionBuilder.k = true
        val context: Context = sessionBuilder.a
        // Below SDK 27, the bitmap size is raised to at least 320 dp converted to pixels.
        var bitmapSize = rz0.F.get() as Int
        if (sdkInt < 27) {
            bitmapSize = max(
                bitmapSize,
                TypedValue.applyDimension(1, 320f, context.resources.displayMetrics).toInt()
            )
        }
        var baseLoader = sessionBuilder.g
        if (baseLoader == null) {
            val decoder = un(context)
            // The decoder limit is twice the bitmap size minus one; for example, 512 gives 1023.
            decoder.j = bitmapSize * 2 - 1
            baseLoader = ht(decoder)
            sessionBuilder.g = baseLoader
        }
        var bitmapLoader: gf = un(bitmapSize, 6, baseLoader)
        sessionBuilder.g = bitmapLoader
        // Only on SDK 29 is an extra size limit derived from the display, and it is cached in
        // sy0.l so the display is measured only once.
        if (sdkInt == 29) {
            val cachedSizes = sy0.l
            var sizes = cachedSizes.get() as fg0?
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
                sizes = fg0(2, limits)
                cachedSizes.set(sizes)
            }
            bitmapLoader = ns0(bitmapLoader, sizes)
            sessionBuilder.g = bitmapLoader
        }
        sessionBuilder.g = jz0(7, bitmapLoader)
        mediaSession = yy0(
            sessionBuilder.a,
            sessionBuilder.b,
            sessionBuilder.d,
            sessionBuilder.h,
            sessionBuilder.i,
            sessionBuilder.j,
            sessionBuilder.c,
            sessionBuilder.e,
            sessionBuilder.f,
            sessionBuilder.g
        )

        val notificationBuilder = yv(this)
        notificationBuilder.a = R.string.canal_reproduccion
        tc2.x(!notificationBuilder.b)
        val mediaNotificationManager = zv(notificationBuilder)
        notificationBuilder.b = true
        mediaNotificationManager.e = R.drawable.ic_notificacion
        s62.K(k, p3(24, this, mediaNotificationManager))

        val door = fj1(this, ef(this))
        puerta = door
        val serviceName = p02.v!!
        // Network discovery is set up only once per door; ServerSocket(0) lets the system pick a
        // free port, which is then advertised.
        if (door.g == null) {
            val socket = ServerSocket(0)
            door.g = socket
            val acceptThread = Thread(p3(29, door, socket), "onda-puerta")
            acceptThread.isDaemon = true
            acceptThread.start()
            val info = NsdServiceInfo()
            info.serviceName = serviceName
            info.serviceType = "_ondatv._tcp"
            info.port = socket.localPort
            // The TXT attributes carry the door id, the display name and the value "1" under the
            // key v.
            info.setAttribute("id", door.j)
            info.setAttribute("n", serviceName)
            info.setAttribute("v", "1")
            val listener = ej1()
            door.h = listener
            val registered = runCatching { door.f.registerService(info, 1, listener) }
            // If registration fails, the listener is cleared so that onDestroy does not try to
            // unregister it.
            if (registered.exceptionOrNull() != null) {
                door.h = null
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
                door.k = discoverySocket
                door.l = runCatching {
                    val lock = (door.b.getSystemService("wifi") as WifiManager).createMulticastLock("onda:busqueda")
                    // The lock is not reference counted, so the single release in onDestroy frees
                    // it no matter how often it was acquired.
                    lock.setReferenceCounted(false)
                    lock.acquire()
                    lock
                }.getOrNull()
                // The responder thread answers with the service name and the TCP port chosen
                // above.
                val discoveryThread = Thread(iy0(discoverySocket, door, serviceName, port, 3), "onda-puerta-busqueda")
                discoveryThread.isDaemon = true
                discoveryThread.start()
            }
        }

        // Three long-running coroutines start in the service scope and are cancelled together in
        // onDestroy.
        k52.H(scope, null, e(this, null, 13), 3)
        k52.H(scope, null, zr1(this, null, 0), 3)
        k52.H(scope, null, zr1(this, null, 1), 3)
    }

    override fun onDestroy() {
        instance = null
        val door = puerta
        // Each close is wrapped separately so that one failure cannot stop the rest of the
        // teardown, and every handle is cleared afterwards.
        try { door.k?.close() } catch (ignored: Throwable) {}
        door.k = null
        try { door.l?.release() } catch (ignored: Throwable) {}
        door.l = null
        val listener = door.h
        if (listener != null) {
            try { door.f.unregisterService(listener) } catch (ignored: Throwable) {}
        }
        door.h = null
        try { door.g?.close() } catch (ignored: Throwable) {}
        door.g = null
        door.i?.let { (it.j as eq0).close() }
        door.i = null

        val preloader = adelanto
        // The preload is cancelled before the scope, so no download keeps filling the cache after
        // shutdown.
        preloader.c?.cancel(true)
        preloader.d?.h = true
        kb.i(scope, null)
        // Drops any pending lyrics-view toggle posted by onTrackUpdate or removed by publishState.
        handler.removeCallbacksAndMessages(null)
        try { equalizer?.release() } catch (ignored: Throwable) {}
        saliente.w0()

        mediaSession?.let { session ->
            val impl = session.a
            impl.w()
            impl.t.a.w0()
            try {
                // The session is removed from the shared static map under its lock before being
                // released; errors during release are ignored.
                synchronized(yy0.c) { yy0.d.remove(session.a.i) }
                session.a.s()
            } catch (ignored: Exception) {}
        }
        mediaSession = null
        p02.g.g(null)
        p02.k.g(null)
        super.onDestroy()
    }

    override fun onTaskRemoved(intent: Intent?) {
        // Swiping the task away keeps the service alive only while the player reports o() and
        // still has items queued.
        if (!jugador.o() || jugador.f0() == 0) stopSelf()
    }

    fun applyEqualizer(settings: t3) {
        val eq = equalizer ?: return
        try {
            // The setting string is split on ';': field 0 set to "1" enables the effect, and field
            // 2 lists the gains separated by commas.
            val list = ay1.r(settings.f, charArrayOf(';'))
            val enabled = ij0.v(gm.x0(0, list), "1")
            eq.enabled = enabled
            if (enabled) {
                val bands = gm.x0(2, list)
                if (bands != null) {
                    val gains = ay1.r(bands, charArrayOf(',')).mapNotNullTo(ArrayList(), String::toFloatOrNull)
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
                            eq.setBandLevel(band, (qh.n((gain * 100).toInt(), levelRange[0].toInt(), levelRange[1].toInt())).toShort())
                        }
                    }
                }
            }
        } catch (ignored: Throwable) {}
    }

    fun applyVolume() {
        if (!fading) jugador.N(currentVolume())
    }

    fun publishState() {
        // Publishing cancels any pending toggle of the lyrics view.
        handler.removeCallbacks(toggleRunnable)
        val count = jugador.f0()
        val range = qh.l0(0, count)
        val idsList = ArrayList<String>(hm.p0(range))
        val iterator = range.iterator() as wi0
        while (iterator.k) {
            idsList.add(jugador.e0(iterator.nextInt()).a)
        }

        // "in" is -1 for an empty queue and "du" is -1 when the duration is the unknown sentinel.
        val current = if (count == 0) -1 else jugador.z()
        val po = jugador.Q()
        val du = jugador.d0().let { if (it == -9223372036854775807L) -1L else it }
        val so = jugador.o()
        val fa = jugador.b()
        val re = jugador.run { O0(); H }
        val al = autoAdvance
        val vo = mt0.c0(volume * 100f)
        val vi = p02.f.i.value as String
        val sa = savedIndex
        val pt = jugador.run { O0(); O }

        // Reset even when no link exists, so the saved index is never sent twice.
        savedIndex = -1

        val door = puerta
        val json = kb.N("estado")
            .put("ids", JSONArray(idsList))
            .put("in", current).put("po", po).put("du", du).put("so", so)
            .put("fa", fa).put("re", re).put("al", al).put("vo", vo)
            .put("vi", vi).put("sa", sa).put("pt", pt)
            .put("n", sequenceNumber)
        // Without a link, nothing is sent; otherwise the send runs on door.e, and a rejected task
        // is dropped silently.
        val link = door.i
        if (link != null) {
            try {
                door.e.execute(cj1(door, link, json))
            } catch (ignored: Throwable) {}
        }
    }

    fun handleCommand(s: String) {
        when (s) {
            "bajar" -> {
                // "bajar" replaces any running fade job with a new one; "no" clears O, cancels the
                // fade and restores full fadeFactor; "alTerminar" sets O; any other command does
                // nothing.
                fadeJob?.let { it.a(null) }
                fadeJob = k52.H(scope, null, xr1(this, null), 3)
            }
            "no" -> {
                jugador.run { O0(); if (O) { O = false; l.o.b(23, 0, 0).b() } }
                fadeJob?.let { it.a(null) }
                fadeJob = null
                fadeFactor = 1f
                applyVolume()
            }
            "alTerminar" -> {
                jugador.run { O0(); if (!O) { O = true; l.o.b(23, 1, 0).b() } }
            }
        }
    }

    // Plays the current item on the outgoing player and fades it out while the main player moves to the next item
    suspend fun crossfade() {
        // The outgoing player starts 500 ms ahead of the main position, which gives it time to
        // prepare before the main player reaches that point.
        val current = jugador.a0() ?: return
        fading = true
        val baseVolume = currentVolume()
        try {
            val startPosition = jugador.Q() + 500L
            saliente.n(current, startPosition)
            saliente.N(baseVolume)
            saliente.c()
            val deadline = SystemClock.elapsedRealtime() + 1500L
            // The crossfade waits at most 1500 ms for the outgoing player to report 3, and aborts
            // if the main player stops meanwhile.
            while (saliente.b() != 3) {
                if (SystemClock.elapsedRealtime() > deadline || !jugador.o()) return
                ij0.F(10L)
            }
            // Waiting until the main player passes startPosition keeps both players on the same
            // audio; the crossfade aborts if playback stops or the item changes.
            while (jugador.Q() < startPosition) {
                if (!jugador.o() || jugador.a0() !== current) return
                ij0.F(5L)
            }
            val remaining = jugador.d0() - startPosition
            // The fade spans whatever is left of the track, with at least 1 s; a 200000 ms track
            // started at 195000 fades over 5000 ms, while one started at 199500 still fades over
            // 1000 ms.
            val fadeDuration: Float = (if (remaining < 1000L) 1000L else remaining).toFloat()
            saliente.g(true)
            // The main player is muted before it skips to the next item, so the new track starts
            // silent and then fades in.
            jugador.N(0f)
            internalUpdate = true
            try {
                jugador.q()
            } finally {
                internalUpdate = false
            }
            val start = SystemClock.elapsedRealtime()
            while (jugador.o()) {
                var progress = (SystemClock.elapsedRealtime() - start) / fadeDuration
                if (progress > 1f) {
                    progress = 1f
                }
                // Angle runs from 0 to π/2, and cosine and sine keep the combined power constant;
                // at progress 0.5 both gains are about 0.707.
                val angle = (3.1415927f * progress / 2f).toDouble()
                saliente.N(fadeFactor * baseVolume * cos(angle).toFloat())
                // The incoming level uses currentVolume, so it already includes the new song's
                // gain and any user volume change made during the fade.
                jugador.N(sin(angle).toFloat() * currentVolume())
                if (progress >= 1f) break
                ij0.F(40L)
            }
        } finally {
            // Every exit, including the early returns, goes through here: the outgoing player is
            // stopped and reset and the main volume is restored.
            fading = false
            saliente.l()
            saliente.U()
            jugador.N(currentVolume())
        }
    }

    fun setPlaying(playWhenReady: Boolean) {
        if (playWhenReady) {
            if (jugador.b() == 1) jugador.c()
            // Resuming playback also cancels a running fade-down through the "no" command.
            if (fadeJob != null) handleCommand("no")
        }
        jugador.g(playWhenReady)
    }

    fun parseSongs(link: li, obj: JSONObject): ArrayList<vx0> {
        val iterable = kb.r(obj.optJSONArray("canciones"))
        // Songs are registered before their items are built, so that volume and crossfade lookups
        // find them as soon as an item plays.
        iterable.forEach { songsById[it.a] = it }
        val list = ArrayList<vx0>(hm.p0(iterable))
        iterable.forEach { list.add(buildMediaItem(link.k as String, it)) }
        return list
    }

    fun onTrackUpdate(s: String, state: bp0) {
        val current = jugador.a0()
        // Updates for any track other than the one now loaded are ignored.
        if (current == null || !ij0.v(current.a, s)) return

        p02.m.h(null, vb1(s, state))

        val vi = p02.f.i.value as String
        val value = (p02.d.i.value as t3).d

        // The app switches to the lyrics view only when the setting d is on, the state is ap0 and
        // the player view is shown; it switches back only if it made the switch itself, so a
        // lyrics view the user opened stays.
        if (value && state is ap0 && ij0.v(vi, "reproductor")) {
            showingLyrics = true
            p02.a("letra")
            handler.removeCallbacks(toggleRunnable)
            // Removing the previous toggle first collapses rapid state changes into a single
            // toggle 80 ms later.
            handler.postDelayed(toggleRunnable, 80L)
        } else if (showingLyrics && state !is ap0 && ij0.v(vi, "letra")) {
            showingLyrics = false
            p02.a("reproductor")
            handler.removeCallbacks(toggleRunnable)
            handler.postDelayed(toggleRunnable, 80L)
        }
    }

    companion object {
        @JvmField
        @Volatile
        var instance: ServicioTele? = null

        @JvmStatic
        fun buildMediaItem(prefix: String, song: ij): vx0 {
            val clipping = jx0()
            val drm = mx0()
            val streamKeys = Collections.EMPTY_LIST
            val subtitles = rk1.m
            val live = ox0()
            val requestMetadata = rx0.d
            val mediaId = song.a
            val uri = Uri.Builder().scheme("onda").authority("telefono").path("/c/" + mediaId).build()
            val cacheKey = d60.j(prefix, "/", mediaId)
            val metadata = zx0()
            metadata.a = song.b
            metadata.b = song.c
            metadata.c = song.d
            metadata.s = true
            metadata.r = false
            metadata.I = 1
            metadata.J = Bundle()
            val mediaMetadata = ay0(metadata)
            // A DRM configuration with an e value requires d; since d is unset here, no DRM
            // configuration is attached.
            tc2.x(drm.e == null || drm.d != null)
            val localConfig = qx0(
                uri,
                null,
                if (drm.d != null) nx0(drm) else null,
                null,
                streamKeys,
                cacheKey,
                subtitles,
                -9223372036854775807L
            )
            return vx0(mediaId, lx0(clipping), localConfig, px0(live), mediaMetadata, requestMetadata)
        }

        // Gain for a frequency, interpolated on a logarithmic scale between the five band centres
        @JvmStatic
        fun interpolateGain(f: Float, list: ArrayList<Float>): Float {
            // Reference centres are given in Hz; outside 60 to 14000 Hz, no interpolation takes
            // place.
            val centers = floatArrayOf(60f, 230f, 910f, 3600f, 14000f)
            if (f <= centers[0]) return gm.v0(list).toFloat()
            if (f >= centers[4]) return gm.B0(list).toFloat()

            // Because f lies strictly between the outer centres, index is between 0 and 3, so i
            // never passes the last gain.
            val index = centers.indexOfLast { it <= f }
            val i = index + 1
            // The fraction is measured on a log scale; for 455 Hz between 230 and 910 it is about
            // 0.496, so gains of 2 and 6 give about 3.98.
            val m = qh.m((ln(f) - ln(centers[index])) / (ln(centers[i]) - ln(centers[index])), 0f, 1f)

            return (list[i] - list[index]) * m + list[index]
        }
    }
}
