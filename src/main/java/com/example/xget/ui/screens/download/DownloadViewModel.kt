/*
 * Exposes the repository's download and folder lists to the download screens as StateFlows, and
 * turns user actions into repository calls launched on viewModelScope. Both tasks and
 * completedTasks come from repository.allDownloads, and completedTasks keeps only the tasks with
 * status 3. Most actions are fire-and-forget; deleteAllCompletedTasks and saveVideo report back
 * through callbacks once the repository work has finished. deleteTask depends on tasks having
 * already received a list, because it looks the task up there.
 */
package com.example.xget.ui.screens.download

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.xget.data.local.DownloadTaskEntity
import com.example.xget.data.local.FolderEntity
import com.example.xget.data.repository.VideoRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class DownloadViewModel @Inject constructor(
    private val repository: VideoRepository
) : ViewModel() {

    /**
     * Eagerly starts collecting when the view model is built and keeps collecting until
     * viewModelScope is cancelled. Until the first emission arrives, value is the empty list.
     */
    val tasks: StateFlow<List<DownloadTaskEntity>> = repository.allDownloads
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * The filter runs on every emission, so a task leaves this list as soon as its stored status
     * changes away from 3.
     */
    val completedTasks: StateFlow<List<DownloadTaskEntity>> = repository.allDownloads
        .map { list -> list.filter { it.status == 3 } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val folders: StateFlow<List<FolderEntity>> = repository.allFolders
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    fun pauseTask(taskId: String) {
        viewModelScope.launch { repository.pauseDownload(taskId) }
    }

    fun resumeTask(taskId: String) {
        viewModelScope.launch { repository.resumeDownload(taskId) }
    }

    fun restartTask(task: DownloadTaskEntity) {
        viewModelScope.launch { repository.restartDownload(task) }
    }

    fun deleteTask(taskId: String) {
        // Returns without doing anything when the id is not in the current snapshot, for example
        // before the first list has arrived.
        val task = tasks.value.find { it.id == taskId } ?: return
        viewModelScope.launch { repository.deleteDownload(task) }
    }

    /**
     * The default list is read at the moment of the call, so tasks that finish later are not
     * included.
     */
    fun deleteAllCompletedTasks(
        tasks: List<DownloadTaskEntity> = completedTasks.value,
        onComplete: () -> Unit
    ) {
        viewModelScope.launch {
            // Deletes the tasks one after another in a single coroutine. If any call throws, the
            // remaining deletes are skipped and onComplete never runs.
            tasks.forEach { repository.deleteDownload(it) }
            onComplete()
        }
    }

    fun moveTaskToFolder(taskId: String, folderId: String?) {
        viewModelScope.launch { repository.updateTaskFolder(taskId, folderId) }
    }

    /**
     * onSuccess or onError runs only after saveToGallery returns, on viewModelScope's main
     * dispatcher.
     */
    fun saveVideo(task: DownloadTaskEntity, onSuccess: () -> Unit, onError: () -> Unit) {
        viewModelScope.launch {
            if (repository.saveToGallery(task)) onSuccess() else onError()
        }
    }
}
