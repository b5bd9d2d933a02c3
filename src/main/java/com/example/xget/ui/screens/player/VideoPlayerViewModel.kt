/*
 * Builds a player playlist from the stored download record matching a file path. loadPlaylist
 * looks up that record and publishes it as the current video. It then takes one snapshot of the
 * downloads in the same folder, or of the uncategorized downloads when the record has no folder,
 * and keeps only status 3 entries. Both results are read-only StateFlows that start as an empty
 * list and null.
 */
package com.example.xget.ui.screens.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.xget.data.local.DownloadTaskEntity
import com.example.xget.data.repository.VideoRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class VideoPlayerViewModel @Inject constructor(
    private val repository: VideoRepository
) : ViewModel() {

    private val _playlist = MutableStateFlow<List<DownloadTaskEntity>>(emptyList())
    val playlist: StateFlow<List<DownloadTaskEntity>> = _playlist.asStateFlow()

    private val _currentVideo = MutableStateFlow<DownloadTaskEntity?>(null)
    val currentVideo: StateFlow<DownloadTaskEntity?> = _currentVideo.asStateFlow()

    fun loadPlaylist(videoPath: String) {
        // Runs in viewModelScope, so the work is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            val task = repository.findBySavePath(videoPath)
            _currentVideo.value = task

            if (task != null) {
                val folderId = task.folderId
                // first() takes a single emission, so later changes to the downloads do not update
                // the playlist.
                val flow = when {
                    folderId != null -> repository.getDownloadsByFolder(folderId)
                    else -> repository.getUncategorizedDownloads()
                }

                // Only entries with status 3 go into the playlist
                flow.first().filter { it.status == 3 }.let {
                    _playlist.value = it
                }
            } else {
                // An unknown path leaves the current video null and clears the playlist.
                _playlist.value = emptyList()
            }
        }
    }
}
