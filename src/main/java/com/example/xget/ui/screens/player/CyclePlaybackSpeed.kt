/*
 * Moves playback to the next speed in a fixed list, and writes that speed both to the shared speed
 * state and to the player's playback parameters.
 */
package com.example.xget.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackParameters
import androidx.media3.exoplayer.ExoPlayer

internal class CyclePlaybackSpeed(
    private val exoPlayer: ExoPlayer,
    private val playbackSpeed: MutableState<Float>
) : () -> Unit {
    override fun invoke() {
        val speeds = listOf(0.5f, 1.0f, 1.25f, 1.5f, 2.0f)
        // A speed that is not in the list gives index -1, so the cycle restarts at 0.5. From 2.0
        // it wraps round to 0.5 as well.
        val currentIndex = speeds.indexOf(playbackSpeed.value)
        val nextIndex = (currentIndex + 1) % speeds.size
        val nextSpeed = speeds[nextIndex]
        playbackSpeed.value = nextSpeed
        exoPlayer.setPlaybackParameters(PlaybackParameters(nextSpeed))
    }
}
