/*
 * Completes a seek drag. It adds the accumulated offset to the stored position and seeks the
 * player there, then clears the gesture and zeroes the offset so the next drag starts fresh.
 */
package com.example.xget.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class SeekRelease(
    private val exoPlayer: ExoPlayer,
    private val isLocked: MutableState<Boolean>,
    private val gestureAction: MutableState<GestureAction?>,
    private val currentPosition: MutableState<Long>,
    private val gestureValue: MutableState<Float>,
    private val duration: MutableState<Long>
) : () -> Unit {
    override fun invoke() {
        // When the screen is locked or another gesture is active, nothing happens and the state is
        // left as it was.
        if (!isLocked.value && gestureAction.value == GestureAction.Seek) {
            // gestureValue holds the seek offset in seconds
            val seekTo = (currentPosition.value + (gestureValue.value * 1000).toLong()).coerceIn(0L, duration.value)
            // For example, position 30000 ms with an offset of 12.5 gives 42500, clamped to the
            // range 0 to duration.
            exoPlayer.seekTo(seekTo)
            gestureAction.value = null
            gestureValue.value = 0f
        }
    }
}
