package com.example.xget.data.repository

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.await
import androidx.work.workDataOf
import com.example.xget.data.local.DownloadDao
import com.example.xget.data.local.DownloadTaskEntity
import com.example.xget.data.local.FolderDao
import com.example.xget.data.local.FolderEntity
import com.example.xget.data.model.DownloadCheckResponse
import com.example.xget.data.model.VideoInfo
import com.example.xget.data.model.VideoResolution
import com.example.xget.data.remote.AuthApiService
import com.example.xget.service.DownloadWorker
import com.example.xget.util.DeviceIdProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

@Singleton
class VideoRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val downloadDao: DownloadDao,
    private val folderDao: FolderDao,
    private val authApiService: AuthApiService,
    private val deviceIdProvider: DeviceIdProvider
) {
    val allFolders: Flow<List<FolderEntity>> = folderDao.getAllFolders()

    val allDownloads: Flow<List<DownloadTaskEntity>> = downloadDao.getAllDownloads()

    fun getDownloadsByFolder(folderId: String): Flow<List<DownloadTaskEntity>> =
        downloadDao.getDownloadsByFolder(folderId)

    fun getUncategorizedDownloads(): Flow<List<DownloadTaskEntity>> =
        downloadDao.getUncategorizedDownloads()

    suspend fun findBySavePath(path: String): DownloadTaskEntity? = downloadDao.findBySavePath(path)

    suspend fun updateTaskFolder(taskId: String, folderId: String?) =
        downloadDao.updateFolder(taskId, folderId)

    // ========== 文件夹 ==========

    suspend fun createFolder(name: String) {
        folderDao.insertFolder(
            FolderEntity(
                id = UUID.randomUUID().toString(),
                name = name,
                iconName = "folder",
                sortOrder = folderDao.getFolderCount(),
                createdAt = System.currentTimeMillis()
            )
        )
    }

    /** The folder's videos stay, uncategorized. */
    suspend fun deleteFolder(folderId: String) {
        downloadDao.clearFolder(folderId)
        folderDao.deleteFolderById(folderId)
    }

    suspend fun renameFolder(folder: FolderEntity, newName: String) =
        folderDao.updateFolder(folder.copy(name = newName))

    // ========== 后端 ==========

    suspend fun fetchVideoInfo(url: String): Result<VideoInfo> {
        return try {
            val response = authApiService.parseVideo(url)
            val body = response.body()
            if (response.isSuccessful && body?.code == 0 && body.data != null) {
                Result.success(body.data)
            } else {
                Result.failure(Exception(body?.msg ?: "解析失败: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** Without a user the device's own id is checked. */
    suspend fun checkDownloadPermission(userId: String?): Result<DownloadCheckResponse> {
        return try {
            val deviceId = deviceIdProvider.deviceId
            val response = authApiService.checkDownload(userId ?: deviceId, deviceId)
            val body = response.body()
            if (response.isSuccessful && body?.code == 0 && body.data != null) {
                Result.success(body.data)
            } else {
                Result.failure(Exception(body?.msg ?: "检查下载权限失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun recordDownload(userId: String) {
        try {
            authApiService.recordDownload(mapOf("user_id" to userId, "device_id" to deviceIdProvider.deviceId))
        } catch (e: Exception) {
            // The count is the backend's; a lost record does not stop the download.
        }
    }

    // ========== 下载任务 ==========

    /** Stores the task (status 1) and enqueues its DownloadWorker. */
    suspend fun downloadVideo(videoInfo: VideoInfo, resolution: VideoResolution, folderId: String?) {
        val id = UUID.randomUUID().toString()
        val extension = resolution.url.substringBefore('?').substringAfterLast('/')
            .substringAfterLast('.', "mp4").takeIf { it.length in 1..5 } ?: "mp4"
        val name = videoInfo.title.replace(Regex("[^\\p{L}\\p{N}._-]+"), "_").take(60)
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: File(context.filesDir, "videos")
        val task = DownloadTaskEntity(
            id = id,
            title = videoInfo.title,
            url = resolution.url,
            savePath = File(dir, "${name}_${id.take(8)}.$extension").absolutePath,
            folderId = folderId,
            status = 1,
            totalSize = resolution.size
        )
        downloadDao.insertDownload(task)
        enqueue(task)
    }

    /** Cancels the task's work and waits until a running worker has ended, so that its last write comes first. */
    private suspend fun stopWorker(taskId: String) {
        WorkManager.getInstance(context).cancelUniqueWork(taskId).await()
        DownloadWorker.running[taskId]?.join()
    }

    /** Recorded once the stopped worker has ended, so that its last write cannot come after it. */
    suspend fun pauseDownload(taskId: String) {
        stopWorker(taskId)
        val task = downloadDao.getDownloadById(taskId)?.takeIf { it.status != 3 } ?: return
        val onDisk = File(task.savePath).length()
        val total = task.totalSize ?: 0L
        downloadDao.updateProgress(taskId, onDisk, total, if (total > 0) onDisk.toFloat() / total else 0f, 0L, -1L)
        downloadDao.updateStatus(taskId, 2, null, null)
    }

    /** The worker continues from the bytes on disk. */
    suspend fun resumeDownload(taskId: String) {
        val task = downloadDao.getDownloadById(taskId) ?: return
        downloadDao.updateStatus(taskId, 1, null, null)
        enqueue(task)
    }

    /** Starts over once a stopped worker has ended, so that its last (paused) write cannot come after it. */
    suspend fun restartDownload(task: DownloadTaskEntity) {
        stopWorker(task.id)
        File(task.savePath).delete()
        downloadDao.updateProgress(task.id, 0L, task.totalSize ?: 0L, 0f, 0L, -1L)
        downloadDao.updateStatus(task.id, 1, null, null)
        enqueue(task)
    }

    suspend fun deleteDownload(task: DownloadTaskEntity) {
        WorkManager.getInstance(context).cancelUniqueWork(task.id).await()
        File(task.savePath).delete()
        downloadDao.deleteDownload(task)
    }

    private fun enqueue(task: DownloadTaskEntity) {
        val request = OneTimeWorkRequestBuilder<DownloadWorker>()
            .setInputData(
                workDataOf(
                    DownloadWorker.KEY_TASK_ID to task.id,
                    DownloadWorker.KEY_DOWNLOAD_URL to task.url,
                    DownloadWorker.KEY_SAVE_PATH to task.savePath,
                    DownloadWorker.KEY_TITLE to task.title,
                    DownloadWorker.KEY_TOTAL_SIZE to (task.totalSize ?: 0L)
                )
            )
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(task.id, ExistingWorkPolicy.REPLACE, request)
    }

    /** Copies a completed video into the shared Movies/Xget folder. */
    suspend fun saveToGallery(task: DownloadTaskEntity): Boolean = withContext(Dispatchers.IO) {
        try {
            val source = File(task.savePath)
            if (task.status != 3 || !source.exists()) return@withContext false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.Video.Media.DISPLAY_NAME, source.name)
                    put(MediaStore.Video.Media.MIME_TYPE, "video/${source.extension.ifEmpty { "mp4" }}")
                    put(MediaStore.Video.Media.RELATIVE_PATH, "${Environment.DIRECTORY_MOVIES}/Xget")
                }
                val resolver = context.contentResolver
                val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                    ?: return@withContext false
                resolver.openOutputStream(uri)?.use { output -> source.inputStream().use { it.copyTo(output) } }
                    ?: return@withContext false
            } else {
                @Suppress("DEPRECATION")
                val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Xget")
                dir.mkdirs()
                val target = File(dir, source.name)
                source.copyTo(target, overwrite = true)
                MediaScannerConnection.scanFile(context, arrayOf(target.absolutePath), null, null)
            }
            true
        } catch (e: Exception) {
            false
        }
    }
}
