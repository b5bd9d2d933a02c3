/*
 * Adds a horizontal drag to the shared gesture value as a seek offset in seconds, and labels the
 * gesture as Seek on its first event. SeekRelease later applies the offset and resets it.
 */
package com.example.xget.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope

internal class SeekDrag(
    private val scope: PointerInputScope,
    private val isLocked: MutableState<Boolean>,
    private val gestureAction: MutableState<GestureAction?>,
    private val gestureValue: MutableState<Float>
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, delta: Float) {
        // While the screen is locked, drags change nothing.
        if (isLocked.value) return
        if (gestureAction.value == null) {
            gestureAction.value = GestureAction.Seek
        }
        // A drag across the full width seeks by 90 seconds
        val newSeekValue = gestureValue.value + delta / scope.size.width * 90
        // For example, a 540 px drag across a 1080 px wide area adds 45 seconds, and a leftward
        // drag subtracts.
        gestureValue.value = newSeekValue
    }
}
