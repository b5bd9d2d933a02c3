/*
 * Backs a folder detail screen. loadFolder starts two collectors in viewModelScope: one finds this
 * folder's name in the folder list, the other builds the video list from the folder's downloads.
 * Both results are exposed as read-only StateFlows that start empty. allFolders stays shared from
 * the repository while collected and stops five seconds after the last subscriber leaves.
 */
package com.example.xget.ui.screens.folder

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.xget.data.local.DownloadTaskEntity
import com.example.xget.data.local.FolderDao
import com.example.xget.data.local.FolderEntity
import com.example.xget.data.repository.VideoRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class FolderDetailViewModel @Inject constructor(
    private val repository: VideoRepository,
    private val folderDao: FolderDao
) : ViewModel() {

    private val _folderName = MutableStateFlow("")
    val folderName: StateFlow<String> = _folderName.asStateFlow()

    private val _videos = MutableStateFlow<List<DownloadTaskEntity>>(emptyList())
    val videos: StateFlow<List<DownloadTaskEntity>> = _videos.asStateFlow()

    val allFolders: StateFlow<List<FolderEntity>> = repository.allFolders.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    fun loadFolder(folderId: String) {
        viewModelScope.launch {
            // The name is recomputed on every emission, and an id missing from the list gives an
            // empty name.
            folderDao.getAllFolders().collect { folders ->
                _folderName.value = folders.find { it.id == folderId }?.name ?: ""
            }
        }
        viewModelScope.launch {
            // Each emission replaces the whole list, so a task whose status changes drops in or
            // out.
            repository.getDownloadsByFolder(folderId).collect { list ->
                // Only tasks with status 3 are listed in the folder
                _videos.value = list.filter { it.status == 3 }
            }
        }
    }

    fun deleteVideo(video: DownloadTaskEntity) {
        viewModelScope.launch { repository.deleteDownload(video) }
    }

    fun moveToFolder(video: DownloadTaskEntity, folderId: String?) {
        viewModelScope.launch { repository.updateTaskFolder(video.id, folderId) }
    }

    fun saveVideo(
        video: DownloadTaskEntity,
        onSuccess: () -> Unit,
        onError: () -> Unit
    ) {
        viewModelScope.launch {
            // Exactly one callback runs, after saveToGallery returns, inside viewModelScope, so
            // neither runs if the ViewModel is cleared first.
            val success = repository.saveToGallery(video)
            if (success) onSuccess() else onError()
        }
    }
}
