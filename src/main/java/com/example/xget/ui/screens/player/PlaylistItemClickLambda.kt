/*
 * Handles a playlist item tap by making that task's save path the active video and closing the
 * playlist in the same call.
 */
package com.example.xget.ui.screens.player

import androidx.compose.runtime.MutableState
import com.example.xget.data.local.DownloadTaskEntity

internal class PlaylistItemClickLambda(
    private val activeVideoPath: MutableState<String?>,
    private val showPlaylist: MutableState<Boolean>
) : (DownloadTaskEntity) -> Unit {
    override fun invoke(task: DownloadTaskEntity) {
        activeVideoPath.value = task.savePath
        showPlaylist.value = false
    }
}
