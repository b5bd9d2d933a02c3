/*
 * On disposal, hands screen orientation back to the system by requesting unspecified orientation;
 * with a null activity nothing happens.
 */
package com.example.xget.ui.screens.player

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.runtime.DisposableEffectResult

internal class OrientationResetEffect(
    private val activity: Activity?
) : DisposableEffectResult {
    override fun dispose() {
        activity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
    }
}
