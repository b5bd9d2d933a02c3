package com.example.xget.ui.screens.player

import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer

internal class SeekForwardTen(private val exoPlayer: ExoPlayer) : () -> Unit {
    override fun invoke() {
        // Ten seconds ahead in milliseconds, capped at the player's duration once it is known.
        exoPlayer.seekTo((exoPlayer.currentPosition + 10000).coerceAtMost(exoPlayer.duration.takeIf { it != C.TIME_UNSET } ?: Long.MAX_VALUE))
    }
}
