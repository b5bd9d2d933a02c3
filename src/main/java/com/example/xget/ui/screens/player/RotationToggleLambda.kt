/*
 * Flips the requested orientation state between sensor landscape and portrait.
 */
package com.example.xget.ui.screens.player

import android.content.pm.ActivityInfo
import androidx.compose.runtime.MutableState

internal class RotationToggleLambda(
    private val rotationState: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // Any value other than sensor landscape, including the initial portrait, becomes sensor
        // landscape; sensor landscape becomes portrait.
        rotationState.value = if (rotationState.value == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else { ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE }
    }
}
