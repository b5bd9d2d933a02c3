/*
 * Opens the playlist by setting its visibility state to true; repeated calls leave it open.
 */
package com.example.xget.ui.screens.player

import androidx.compose.runtime.MutableState

internal class ShowPlaylistLambda(
    private val showPlaylist: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showPlaylist.value = true
    }
}
