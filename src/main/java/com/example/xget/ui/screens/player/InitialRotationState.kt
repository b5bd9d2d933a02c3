/*
 * Creates a new mutable orientation state starting at portrait on each call; RotationToggleLambda
 * later switches it between portrait and sensor landscape.
 */
package com.example.xget.ui.screens.player

import android.content.pm.ActivityInfo
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal class InitialRotationState : () -> MutableState<Int> {
    override fun invoke(): MutableState<Int> = mutableStateOf(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
}
