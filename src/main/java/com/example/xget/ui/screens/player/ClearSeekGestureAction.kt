/*
 * Clears the shared gesture state to null whatever gesture it held, not only a Seek gesture.
 */
package com.example.xget.ui.screens.player

import androidx.compose.runtime.MutableState

internal class ClearSeekGestureAction(private val gestureAction: MutableState<GestureAction?>) : () -> Unit {
    override fun invoke() {
        gestureAction.value = null
    }
}
