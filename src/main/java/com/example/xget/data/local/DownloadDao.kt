package com.example.xget.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface DownloadDao {
    @Query("SELECT * FROM downloads ORDER BY createdAt DESC")
    fun getAllDownloads(): Flow<List<DownloadTaskEntity>>

    @Query("SELECT * FROM downloads WHERE folderId = :folderId ORDER BY createdAt DESC")
    fun getDownloadsByFolder(folderId: String): Flow<List<DownloadTaskEntity>>

    @Query("SELECT * FROM downloads WHERE folderId IS NULL ORDER BY createdAt DESC")
    fun getUncategorizedDownloads(): Flow<List<DownloadTaskEntity>>

    @Query("SELECT * FROM downloads WHERE id = :id")
    suspend fun getDownloadById(id: String): DownloadTaskEntity?

    @Query("SELECT * FROM downloads WHERE savePath = :path LIMIT 1")
    suspend fun findBySavePath(path: String): DownloadTaskEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDownload(task: DownloadTaskEntity)

    @Delete
    suspend fun deleteDownload(task: DownloadTaskEntity)

    @Query("UPDATE downloads SET downloadedSize = :downloaded, totalSize = :total, progress = :progress, speed = :speed, remainingTime = :remaining WHERE id = :id")
    suspend fun updateProgress(id: String, downloaded: Long, total: Long, progress: Float, speed: Long, remaining: Long)

    @Query("UPDATE downloads SET status = :status, errorMessage = :errorMessage, completedAt = :completedAt WHERE id = :id")
    suspend fun updateStatus(id: String, status: Int, errorMessage: String?, completedAt: Long?)

    @Query("UPDATE downloads SET duration = :duration WHERE id = :id")
    suspend fun updateDuration(id: String, duration: String)

    @Query("UPDATE downloads SET folderId = :folderId WHERE id = :id")
    suspend fun updateFolder(id: String, folderId: String?)

    @Query("UPDATE downloads SET folderId = NULL WHERE folderId = :folderId")
    suspend fun clearFolder(folderId: String)
}
