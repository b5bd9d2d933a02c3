package com.example.xget.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult

internal class OrientationResetEffect(
    private val activity: android.app.Activity?
) : DisposableEffectResult {
    override fun dispose() {
        // Clears the forced orientation on dispose. A null activity makes this a no-op.
        activity?.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        }
}
