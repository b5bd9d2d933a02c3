/*
 * Releases the wrapped ExoPlayer when a Compose DisposableEffect leaves composition, freeing its
 * playback resources.
 */
package com.example.xget.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class ExoPlayerReleaseEffect(
    private val exoPlayer: ExoPlayer
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.release()
    }
}
