/*
 * Pauses the player if its own isPlaying reports true, and starts it otherwise.
 */
package com.example.xget.ui.screens.player

import androidx.media3.exoplayer.ExoPlayer

internal class TogglePlayback(private val exoPlayer: ExoPlayer) : () -> Unit {
    override fun invoke() {
        if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play()
    }
}
