/*
 * Sets the shared gesture state to null, which SeekDrag reads as no gesture begun yet.
 */
package com.example.xget.ui.screens.player

import androidx.compose.runtime.MutableState

internal class ClearGestureAction(private val gestureAction: MutableState<GestureAction?>) : () -> Unit {
    override fun invoke() {
        gestureAction.value = null
    }
}
