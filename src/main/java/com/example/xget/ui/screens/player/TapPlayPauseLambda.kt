/*
 * Tap handler that toggles between play and pause on the player, ignoring the tap position.
 */
package com.example.xget.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.media3.exoplayer.ExoPlayer

internal class TapPlayPauseLambda(
    private val exoPlayer: ExoPlayer,
    private val isLocked: MutableState<Boolean>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // While the lock state is true, taps do nothing at all.
        if (!isLocked.value) {
            if (exoPlayer.isPlaying) exoPlayer.pause()
            else exoPlayer.play()
        }
    }
}
