/*
 * The TV screen, which the media session opens: it starts the service, shows the song now playing
 * (or, in the lyrics view, the current line of its lyrics), below it where the queue comes from and
 * which phone is linked, and asks the person at the TV whether a new phone may pair, with accept and
 * reject buttons.
 */
package com.sydavik.onda.tv

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import unnamed.PlayerState
import unnamed.SyncedLyrics

class ActividadTele : Activity() {
    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.actividad_tele)
        startService(Intent(this, ServicioTele::class.java))
        val estado = findViewById<TextView>(R.id.estado)
        val solicitud = findViewById<View>(R.id.solicitud)
        findViewById<View>(R.id.aceptar).setOnClickListener { PlayerState.pairingRequest.value?.answer?.complete(true) }
        findViewById<View>(R.id.rechazar).setOnClickListener { PlayerState.pairingRequest.value?.answer?.complete(false) }
        scope.launch {
            PlayerState.pairingRequest.collect { request ->
                solicitud.visibility = if (request == null) View.GONE else View.VISIBLE
                if (request != null) findViewById<TextView>(R.id.pregunta).text = getString(R.string.pregunta_emparejar, request.name)
            }
        }
        scope.launch {
            PlayerState.origin.combine(PlayerState.controller) { origin, phone ->
                listOfNotNull(origin?.ifEmpty { null }, phone?.let { getString(R.string.enlazado, it) }).joinToString(" · ")
            }.collect { findViewById<TextView>(R.id.procedencia).text = it }
        }
        scope.launch {
            while (true) {
                estado.text = screenText()
                delay(250L)
            }
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun screenText(): String {
        val lyrics = PlayerState.currentTrack.value?.lyrics
        if (PlayerState.view.value == "letra" && lyrics != null) {
            if (lyrics !is SyncedLyrics) return lyrics.text
            val position = PlayerState.position?.invoke() ?: 0L
            return lyrics.lines.lastOrNull { it.timeMs <= position }?.text ?: ""
        }
        val playlist = PlayerState.playlist.value
        val song = playlist?.songs?.getOrNull(playlist.currentIndex) ?: return getString(R.string.esperando)
        return song.title + " · " + song.artist
    }
}
