/*
 * At the start of a drag, marks the shared gesture as Seek unless the screen is locked. The touch
 * offset is not used.
 */
package com.example.xget.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class SeekStart(
    private val isLocked: MutableState<Boolean>,
    private val gestureAction: MutableState<GestureAction?>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        if (!isLocked.value) {
            gestureAction.value = GestureAction.Seek
        }
    }
}
