/*
 * Mirrors ExoPlayer callbacks into Compose states so the player UI can redraw from them. The
 * playing flag, duration, end of playback, position and buffer progress, and first-frame readiness
 * each write their own state; the listener reads the player but never commands it.
 */
package com.example.xget.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerStateListener(
    private val isPlaying: MutableState<Boolean>,
    private val exoPlayer: ExoPlayer,
    private val duration: MutableState<Long>,
    private val isControlsVisible: MutableState<Boolean>,
    private val currentPosition: MutableState<Long>,
    private val bufferedPosition: MutableState<Long>,
    private val isVideoReady: MutableState<Boolean>
) : Player.Listener {
    override fun onIsPlayingChanged(isPlayingChange: Boolean) {
        isPlaying.value = isPlayingChange
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            // Duration is read only once the player is ready; an unknown duration, which Media3
            // reports as the negative C.TIME_UNSET, becomes 0.
            duration.value = exoPlayer.duration.coerceAtLeast(0L)
        }
        if (playbackState == Player.STATE_ENDED) {
            // Controls are forced visible when playback ends; this listener never hides them.
            isControlsVisible.value = true
        }
    }

    override fun onEvents(player: Player, events: Player.Events) {
        // Positions refresh whenever the player reports a batch of events, not on a clock.
        currentPosition.value = player.currentPosition
        bufferedPosition.value = player.bufferedPosition
    }

    override fun onRenderedFirstFrame() {
        isVideoReady.value = true
    }
}
