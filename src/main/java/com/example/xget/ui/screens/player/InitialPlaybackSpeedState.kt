/*
 * Creates a new mutable playback speed state at 1f, normal speed, on each call.
 */
package com.example.xget.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal class InitialPlaybackSpeedState : () -> MutableState<Float> {
    override fun invoke(): MutableState<Float> = mutableStateOf(1f)
}
