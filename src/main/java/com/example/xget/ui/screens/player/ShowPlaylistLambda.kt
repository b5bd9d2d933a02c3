package com.example.xget.ui.screens.player

import androidx.compose.runtime.MutableState

private class ShowPlaylistLambda(
    private val showPlaylist: MutableState<Boolean>
) : () -> Unit {
    /**
     * Sets the flag rather than toggling it, so repeated taps keep the playlist open.
     */
    override fun invoke() {
        showPlaylist.value = true
    }
}
