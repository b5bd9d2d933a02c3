/*
 * Seeks ten seconds back, clamped at zero; for example, a position of 4000 ms seeks to 0.
 */
package com.example.xget.ui.screens.player

import androidx.media3.exoplayer.ExoPlayer

internal class SeekBackTen(private val exoPlayer: ExoPlayer) : () -> Unit {
    override fun invoke() {
        exoPlayer.seekTo((exoPlayer.currentPosition - 10000).coerceAtLeast(0L))
    }
}
