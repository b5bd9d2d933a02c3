/*
 * Acts as a DisposableEffect's cleanup, setting the status bar's light-icon appearance back to the
 * stored originalState when disposed.
 */
package com.example.xget.ui.screens.profile

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

class StatusBarRestoreEffect(
    private val insetsController: WindowInsetsControllerCompat,
    private val originalState: Boolean
) : DisposableEffectResult {
    override fun dispose() {
        insetsController.isAppearanceLightStatusBars = originalState
    }
}
