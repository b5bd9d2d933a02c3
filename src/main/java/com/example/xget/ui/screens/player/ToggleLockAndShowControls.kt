/*
 * Flips the lock flag and shows the controls, both on locking and on unlocking.
 */
package com.example.xget.ui.screens.player

import androidx.compose.runtime.MutableState

internal class ToggleLockAndShowControls(
    private val isLocked: MutableState<Boolean>,
    private val isControlsVisible: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isLocked.value = !isLocked.value
        isControlsVisible.value = true
    }
}
