/*
 * Tap handler that flips the controls' visibility on every tap, whatever the offset; two taps
 * restore the original state.
 */
package com.example.xget.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class ToggleControlsLambda(
    private val isControlsVisible: MutableState<Boolean>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        isControlsVisible.value = !isControlsVisible.value
    }
}
