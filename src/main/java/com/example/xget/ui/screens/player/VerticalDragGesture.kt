package com.example.xget.ui.screens.player

import android.app.Activity
import android.media.AudioManager
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope

internal class VerticalDragGesture(
    private val scope: PointerInputScope,
    private val activity: Activity?,
    private val audioManager: AudioManager,
    private val maxVolume: Int,
    private val isLocked: MutableState<Boolean>,
    private val gestureAction: MutableState<GestureAction?>,
    private val gestureValue: MutableState<Float>
) : (PointerInputChange, Float) -> Unit {
    /**
     * Drag amounts are in pixels, and y grows downward.
     */
    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        // While locked, drags change neither brightness nor volume.
        if (isLocked.value) return
        val width = scope.size.width
        // Left half of the screen adjusts brightness, right half adjusts volume
        val isLeft = change.position.x < width / 2
        // Negated so dragging up raises the value; half the screen height gives ±1.0, for example
        // a 960px drag on a 1920px screen.
        val increment = -dragAmount / scope.size.height * 2

        if (isLeft) {
            gestureAction.value = GestureAction.Brightness
            activity?.window?.attributes?.let { layoutParams ->
                // -1 means the window follows the system brightness
                val brightness = layoutParams.screenBrightness.let { if (it == -1f) 0.5f else it }
                // Clamped to 0.01–1.0.
                val newBrightness = (brightness + increment).coerceIn(0.01f, 1.0f)
                layoutParams.screenBrightness = newBrightness
                // The window applies the change only when attributes are assigned back.
                activity.window?.attributes = layoutParams
                gestureValue.value = newBrightness
            }
        } else {
            // Within one drag the unrounded ratio goes on from the last event, so that small
            // steps add up instead of truncating back to the stream level every time.
            val lastRatio = gestureValue.value.takeIf { gestureAction.value == GestureAction.Volume }
            gestureAction.value = GestureAction.Volume
            val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            val newVolumeRatio = ((lastRatio ?: (currentVolume.toFloat() / maxVolume)) + increment).coerceIn(0f, 1f)
            // Truncates: for max 15, current 7 and increment 0.1, the ratio is 0.567, which gives
            // 8.5 and then 8.
            val newVolume = (newVolumeRatio * maxVolume).toInt()
            if (newVolume != currentVolume) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0)
            }
            // Holds the unrounded ratio from 0 to 1, not the stream level.
            gestureValue.value = newVolumeRatio
        }
    }
}
