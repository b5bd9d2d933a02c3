/*
 * Downloads one file over HTTP into a local path as a WorkManager coroutine worker, resuming from
 * whatever bytes are already on disk and recording status and progress through DownloadDao. doWork
 * reads the task inputs, registers its Job in the shared running map and asks the server for the
 * remaining byte range. It then copies the stream to the file, publishing speed, remaining time
 * and a foreground notification about every 500 ms. It checks isStopped after each buffer, which
 * lets a pause record a resumable state. On completion it stores the final size, posts a
 * completion notification and tries to fill in the media duration; the status codes written are 1
 * downloading, 2 paused, 3 completed and 4 failed.
 */
package com.example.xget.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.MediaMetadataRetriever
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.example.xget.data.local.DownloadDao
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Named
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Built through Hilt assisted injection: WorkManager supplies the context and parameters, while
 * the DAO and the OkHttpClient qualified as "download" come from the dependency graph.
 */
@HiltWorker
class DownloadWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted workerParams: WorkerParameters,
    private val downloadDao: DownloadDao,
    @Named("download") private val okHttpClient: OkHttpClient
) : CoroutineWorker(context, workerParams) {

    /**
     * Shared by both notification builders to register their channels and to post the completion
     * notification.
     */
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * The whole body runs on the IO dispatcher because both the blocking OkHttp execute() and the
     * file copy happen inline here.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val taskId = inputData.getString(KEY_TASK_ID) ?: return@withContext Result.failure()
        // remove(taskId, job) drops the entry only while it still maps to this Job, so a later run
        // of the same task that registered afterwards keeps its entry.
        val job = this.coroutineContext.job
        running[taskId] = job
        job.invokeOnCompletion { running.remove(taskId, job) }
        // A missing URL or path fails the work without writing any status, since nothing has been
        // recorded as downloading yet.
        val downloadUrl = inputData.getString(KEY_DOWNLOAD_URL) ?: return@withContext Result.failure()
        val savePath = inputData.getString(KEY_SAVE_PATH) ?: return@withContext Result.failure()
        val title = inputData.getString(KEY_TITLE) ?: "Downloading..."

        // A failed setForeground is printed and ignored, so the download still proceeds as
        // ordinary background work.
        try {
            setForeground(createForegroundInfo(taskId, title, 0, indeterminate = true))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // Status 1: downloading
            updateTaskStatus(taskId, 1)

            val file = File(savePath)
            file.parentFile?.mkdirs()

            // The file on disk decides the resume offset; if the stored size disagrees (say 5,000
            // recorded but 4,000 on disk), the row is rewritten to 4,000 with speed 0 and
            // remaining time -1 before any request is sent.
            val task = downloadDao.getDownloadById(taskId)
            var downloadedBytes = if (file.exists()) file.length() else 0L

            if (task != null && task.downloadedSize != downloadedBytes) {
                downloadDao.updateProgress(taskId, downloadedBytes, task.totalSize ?: 0L, 0f, 0L, -1L)
            }

            val requestBuilder = Request.Builder().url(downloadUrl)
            // With 4,000 bytes on disk the header is "bytes=4000-", asking only for the rest of
            // the file.
            if (downloadedBytes > 0) {
                requestBuilder.addHeader("Range", "bytes=$downloadedBytes-")
            }

            val response = okHttpClient.newCall(requestBuilder.build()).execute()
            
            // Any non-2xx answer closes the response and records the HTTP code in the failure
            // message.
            if (!response.isSuccessful && response.code != 206) {
                response.close()
                // Status 4: failed
                updateTaskStatus(taskId, 4, "Network error: ${response.code}")
                return@withContext Result.failure()
            }

            // A 200 reply to a range request carries the whole file, so the partial file is
            // deleted and the offset reset to 0, which also makes the output stream below open
            // without append.
            if (response.code == 200 && downloadedBytes > 0) {
                downloadedBytes = 0L
                file.delete()
            }

            // With no response body the task is marked failed instead of writing an empty file.
            val body = response.body ?: run {
                updateTaskStatus(taskId, 4, "Empty body")
                return@withContext Result.failure()
            }

            // With 4,000 bytes on disk and a 206 carrying 6,000 bytes, the total becomes 10,000.
            // contentLength() is -1 when the length is unknown, which the fallback below takes.
            var totalSize = body.contentLength()
            if (response.code == 206 && totalSize >= 0) {
                // For partial content, contentLength is the remaining bytes
                totalSize += downloadedBytes
            }

            // Fallback to input data total size if content length is unknown
            if (totalSize <= 0L) {
                // When neither the response nor the input gives a size, totalSize stays 0,
                // progress is reported as 0 and the notification bar stays indeterminate.
                totalSize = inputData.getLong(KEY_TOTAL_SIZE, 0L)
            }

            // The output stream appends only when resuming; both use blocks close their streams on
            // the early paused return too.
            body.byteStream().use { input ->
                FileOutputStream(file, downloadedBytes > 0).use { output ->
                    val buffer = ByteArray(8192)
                    var read = input.read(buffer)
                    
                    // For speed calculation
                    var lastUpdateTime = System.currentTimeMillis()
                    var lastUpdateBytes = downloadedBytes
                    var avgSpeed = 0L

                    // read() returns -1 at end of stream; a read of 0 bytes just loops again.
                    while (read >= 0) {
                        output.write(buffer, 0, read)
                        downloadedBytes += read

                        val currentTime = System.currentTimeMillis()
                        val duration = currentTime - lastUpdateTime
                        // Example: 300,000 bytes in 600 ms give an instant speed of 500,000 B/s;
                        // with a previous average of 400,000 the new average is 0.7 × 400,000 +
                        // 0.3 × 500,000 = 430,000 B/s.
                        if (duration > 500) { // Update every 500ms
                            val bytesSinceLastUpdate = downloadedBytes - lastUpdateBytes
                            val instantSpeed = if (duration > 0) (bytesSinceLastUpdate * 1000 / duration) else 0L
                            
                            // Exponential moving average
                            avgSpeed = if (avgSpeed == 0L) instantSpeed else (avgSpeed * 0.7 + instantSpeed * 0.3).toLong()
                            
                            // With totalSize 10,000,000, 5,700,000 downloaded and 430,000 B/s, the
                            // remaining time is 4,300,000 × 1000 / 430,000 = 10,000 ms; it is -1
                            // while either the speed or the remainder is unknown.
                            val remainingBytes = if (totalSize > 0) totalSize - downloadedBytes else 0L
                            val remainingTimeMillis = if (avgSpeed > 0 && remainingBytes > 0) (remainingBytes * 1000 / avgSpeed) else -1L
                            
                            val progress = if (totalSize > 0) downloadedBytes.toFloat() / totalSize.toFloat() else 0f

                            updateTaskProgress(taskId, downloadedBytes, if (totalSize > 0) totalSize else 0L, progress, avgSpeed, remainingTimeMillis)
                            // The percentage truncates, so a progress of 0.573 shows as 57.
                            val progressPercent = if (progress > 0) (progress * 100).toInt() else 0
                            try {
                                // Re-posting the foreground info refreshes the same notification,
                                // because its id comes from the task id.
                                setForeground(createForegroundInfo(taskId, title, progressPercent, totalSize <= 0,  formatSpeed(avgSpeed)))
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            
                            lastUpdateTime = currentTime
                            lastUpdateBytes = downloadedBytes
                        }

                        // Checking after each write means every byte already on disk is counted in
                        // the paused record, so the next run resumes exactly at the file length.
                        if (isStopped) {
                            val stoppedProgress = if (totalSize > 0) downloadedBytes.toFloat() / totalSize.toFloat() else 0f
                            updateTaskProgress(taskId, downloadedBytes, if (totalSize > 0) totalSize else 0L, stoppedProgress, 0L, -1L)
                            // Status 2: paused
                            updateTaskStatus(taskId, 2)
                            return@withContext Result.success()
                        }

                        read = input.read(buffer)
                    }
                }
            }

            // Status 3: completed, with the final size (a download under 500 ms has no progress yet)
            updateTaskProgress(taskId, downloadedBytes, downloadedBytes, 1f, 0L, 0L)
            // Only this status call passes completed = true, which stamps the completion time.
            updateTaskStatus(taskId, 3, completed = true)
            
            // Show success notification
            showCompletionNotification(taskId, title)

            // Retrieve duration if not yet known
            try {
                // Duration lookup failures are printed and never turn the finished download into a
                // failure.
                val updatedTask = downloadDao.getDownloadById(taskId)
                if (updatedTask != null && updatedTask.duration.isNullOrEmpty()) {
                    val retriever = MediaMetadataRetriever()
                    try {
                        retriever.setDataSource(file.absolutePath)
                        val durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        if (!durationStr.isNullOrEmpty()) {
                            // The metadata value is milliseconds: 3,725,000 ms becomes 3,725 s and
                            // "1:02:05", while 125,000 ms becomes "02:05"; the short form applies
                            // only below one hour, so its minutes never exceed 59.
                            val durationMs = durationStr.toLong()
                            val durationSec = durationMs / 1000
                            val hours = durationSec / 3600
                            val minutes = (durationSec % 3600) / 60
                            val seconds = durationSec % 60
                            val formattedDuration = if (hours > 0) {
                                String.format("%d:%02d:%02d", hours, minutes, seconds)
                            } else {
                                String.format("%02d:%02d", durationSec / 60, seconds)
                            }
                            downloadDao.updateDuration(taskId, formattedDuration)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // Released in finally so the retriever is freed even when setDataSource
                        // throws on a file it cannot read.
                        retriever.release()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            Result.success()
        } catch (e: Exception) {
            // A stopped download is recorded paused above, and whatever else a stop makes throw
            // marks nothing failed. Any other exception, including I/O errors during the copy,
            // marks the task failed (status 4) and ends the work without a retry.
            if (isStopped) return@withContext Result.failure()
            // The exception message may be null, in which case the stored error and the output
            // "error" value are null.
            updateTaskStatus(taskId, 4, e.message)
            val outputData = workDataOf("error" to e.message)
            Result.failure(outputData)
        }
    }

    // The writes run NonCancellable, so that a stopped worker (its coroutine cancelled) still
    // records its progress and paused status.
    private suspend fun updateTaskStatus(taskId: String, status: Int, errorMessage: String? = null, completed: Boolean = false) {
        // Only a completed update carries a timestamp; other statuses pass null.
        val completedAt = if (completed) System.currentTimeMillis() else null
        withContext(NonCancellable) { downloadDao.updateStatus(taskId, status, errorMessage, completedAt) }
    }

    private suspend fun updateTaskProgress(
        taskId: String,
        progress: Long,
        totalSize: Long,
        progressPercent: Float,
        speed: Long,
        remainingTime: Long
    ) {
        withContext(NonCancellable) { downloadDao.updateProgress(taskId, progress, totalSize, progressPercent, speed, remainingTime) }
    }

    private fun createForegroundInfo(
        taskId: String,
        title: String,
        progress: Int,
        indeterminate: Boolean = false,
        speedStr: String = ""
    ): ForegroundInfo {
        // The channel is registered on every call; re-creating a channel with the same id does not
        // duplicate it.
        val channelId = "download_channel"
        val channel = NotificationChannel(
            channelId,
            "Downloads",
            NotificationManager.IMPORTANCE_LOW
        )
        notificationManager.createNotificationChannel(channel)

        // An indeterminate bar shows a fixed text, otherwise the percentage, followed by the speed
        // when one is given.
        val contentText = if (indeterminate) "下载中..." else "$progress%"
        val fullText = if (speedStr.isNotEmpty()) "$contentText - $speedStr" else contentText

        val notification: Notification = NotificationCompat.Builder(applicationContext, channelId)
            .setContentTitle("下载中: $title")
            .setContentText(fullText)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setProgress(100, progress, indeterminate)
            .setOngoing(true)
            .build()

        // From Android Q the data-sync foreground service type is declared; the notification id is
        // the task id's hash, so each task keeps a separate progress notification.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(taskId.hashCode(), notification, android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            ForegroundInfo(taskId.hashCode(), notification)
        }
    }

    private fun formatSpeed(speed: Long): String {
        // Speeds above 1,048,576 B/s are shown in MB/s, so 1,572,864 gives "1.5 MB/s" while
        // 430,000 gives "419.9 KB/s"; the default locale decides the decimal separator.
        return if (speed > 1024 * 1024) {
            String.format("%.1f MB/s", speed / (1024.0 * 1024.0))
        } else {
            String.format("%.1f KB/s", speed / 1024.0)
        }
    }

    private fun showCompletionNotification(taskId: String, title: String) {
        val channelId = "download_complete_channel"
        val channel = NotificationChannel(
            channelId,
            "下载完成",
            NotificationManager.IMPORTANCE_HIGH
        )
        notificationManager.createNotificationChannel(channel)

        // The notification clears on tap and is removed after 1,000 ms; its id is the task hash
        // plus one, so it is separate from the progress notification.
        val notification = NotificationCompat.Builder(applicationContext, channelId)
            .setContentTitle("下载完成")
            .setContentText("视频已保存到本地")
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setAutoCancel(true)
            .setTimeoutAfter(1000)
            .build()
        notificationManager.notify(taskId.hashCode() + 1, notification)
    }

    /**
     * Input keys: task id, URL and save path are required, while the title and total size are
     * optional fallbacks.
     */
    companion object {
        const val KEY_TASK_ID = "task_id"
        const val KEY_DOWNLOAD_URL = "download_url"
        const val KEY_SAVE_PATH = "save_path"
        const val KEY_TITLE = "title"
        const val KEY_TOTAL_SIZE = "total_size"

        /** The running download of each task, so that a pause can wait for a stopped one to end. */
        val running = ConcurrentHashMap<String, Job>()
    }
}
