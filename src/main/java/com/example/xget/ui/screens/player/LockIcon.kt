/*
 * Draws a lock icon that follows the shared lock flag: a red closed lock while locked and a white
 * open lock otherwise.
 */
package com.example.xget.ui.screens.player

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class LockIcon(private val isLocked: MutableState<Boolean>) {
    /**
     * Because isLocked.value is read inside this composable, the icon recomposes each time the
     * flag changes.
     */
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = if (isLocked.value) Icons.Default.Lock else Icons.Default.LockOpen,
            contentDescription = "Lock",
            tint = if (isLocked.value) Color.Red else Color.White
        )
    }
}
