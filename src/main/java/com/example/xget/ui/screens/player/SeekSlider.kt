/*
 * Handles slider movement by showing the controls and seeking to the slider value as milliseconds,
 * truncated to a Long.
 */
package com.example.xget.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class SeekSlider(
    private val exoPlayer: ExoPlayer,
    private val isControlsVisible: MutableState<Boolean>
) : (Float) -> Unit {
    override fun invoke(it: Float) {
        isControlsVisible.value = true
        exoPlayer.seekTo(it.toLong())
    }
}
