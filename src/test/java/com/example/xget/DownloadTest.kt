/*
 * Drives whole download scenarios through MainActivity against the local Backend rule and checks
 * both the task rows that DownloadViewModel exposes and the files on disk. Each test writes random
 * bytes with serve, starts a download through the helpers in TestDownloads.kt, then waits on the
 * task's status. The tests read status 3 as completed, 4 as failed and 2 as paused. The backend
 * rule has order 0, so it wraps the compose rule: it is running before the activity launches and
 * stays up until the activity is gone.
 */
package com.example.xget

import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import com.example.xget.ui.screens.download.DownloadViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class DownloadTest {
    @get:Rule(order = 0)
    val backend = Backend(listOf("--rate", "524288"))

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun downloadCompletes() {
        // serve defaults to 64 * 1024 = 65,536 random bytes. The task's totalSize must equal that
        // count, and the saved file must match the bytes exactly.
        val bytes = backend.serve("a.mp4")
        val task = compose.download(backend, "a.mp4")
        assertEquals(3, task.status)
        assertEquals(bytes.size.toLong(), task.totalSize)
        assertNotNull(task.completedAt)
        assertArrayEquals(bytes, File(task.savePath).readBytes())
    }

    @Test
    fun pauseAfterTheEndKeepsTheDownloadCompleted() {
        backend.serve("a.mp4")
        val task = compose.download(backend, "a.mp4")
        // The pause is sent after download has already returned a row in status 3.
        compose.viewModel(DownloadViewModel::class.java).pauseTask(task.id)
        // Gives the pause up to 2 s to change the status, which it must not do.
        runCatching { compose.waitUntil(2_000) { compose.task(task.id)?.status != 3 } }
        val after = compose.task(task.id)!!
        assertEquals(3, after.status)
        // completedAt is unchanged, so the pause did not rewrite the finished row.
        assertEquals(task.completedAt, after.completedAt)
    }

    @Test
    fun missingFileFails() {
        // Nothing was served as missing.mp4, so the backend answers 404. The task ends in status
        // 4, and its message carries that code.
        val task = compose.download(backend, "missing.mp4")
        assertEquals(4, task.status)
        assertEquals("Network error: 404", task.errorMessage)
    }

    @Test
    fun pausedDownloadResumesWithRange() {
        // 2 * 1024 * 1024 = 2,097,152 bytes, large enough that a pause can land partway through
        // the transfer.
        val bytes = backend.serve("a.mp4", 2 * 1024 * 1024)
        compose.startDownload(backend, "a.mp4")
        // This switches to the "下载" tab, where the pause and resume buttons for the task are
        // shown.
        compose.onNodeWithText("下载").performClick()
        // Waiting for the first bytes on disk makes sure the pause hits a transfer that has
        // started.
        compose.waitUntil(10_000) { compose.tasks().any { File(it.savePath).length() > 0 } }
        compose.onNodeWithText("暂停").performClick()
        val task = compose.tasks().single()
        compose.waitUntil(5_000) { compose.task(task.id)?.status == 2 }
        // The stopped worker could still write after the pause (its bytes, or a failure).
        Thread.sleep(1_000)
        val paused = compose.task(task.id)!!
        assertEquals(2, paused.status)
        assertNull(paused.errorMessage)
        val onDisk = File(task.savePath).length().toInt()
        // The partial file must be shorter than the served one, or the resume below would prove
        // nothing.
        assertTrue(onDisk < bytes.size)
        // The served file's first part changes, so only a Range request that continues after the
        // bytes on disk ends with the original file.
        File(backend.files, "a.mp4").writeBytes(ByteArray(onDisk) + bytes.copyOfRange(onDisk, bytes.size))
        compose.onNodeWithText("继续").performClick()
        // The rest of the 2 MiB gets up to 20 s to finish after "继续" is tapped.
        compose.waitUntil(20_000) { compose.task(task.id)?.status == 3 }
        assertArrayEquals(bytes, File(task.savePath).readBytes())
    }

    @Test
    fun workerStoppedByWorkManagerRecordsPause() {
        backend.serve("a.mp4", 2 * 1024 * 1024)
        compose.startDownload(backend, "a.mp4")
        compose.waitUntil(10_000) { compose.tasks().any { File(it.savePath).length() > 0 } }
        val task = compose.tasks().single()
        // Stopped as the system stops work, not through the app's pause.
        WorkManager.getInstance(compose.activity).cancelUniqueWork(task.id)
        compose.waitUntil(5_000) { compose.task(task.id)?.status == 2 }
        // The downloadedSize recorded for the stop must equal the bytes actually on disk, so that
        // a later resume starts from the right offset.
        assertEquals(File(task.savePath).length(), compose.task(task.id)!!.downloadedSize)
    }

    @Test
    fun screenShowsSectionsAndActsOnTasks() {
        backend.serve("a.mp4")
        // Only a.mp4 is served. The download of b.mp4 therefore ends in status 4, which gives one
        // completed task and one failed task.
        compose.download(backend, "a.mp4")
        compose.download(backend, "b.mp4")
        compose.onNodeWithText("下载").performClick()
        compose.waitForText("已完成 (1)")
        compose.onNodeWithText("下载失败 (1)").assertExists()
        // Serving b.mp4 now lets the retry ("重新下载") on the failed task succeed, which moves the
        // completed count to 2.
        backend.serve("b.mp4")
        compose.onAllNodesWithText("重新下载").onFirst().performClick()
        compose.waitForText("已完成 (2)")

        val out = ByteArrayOutputStream()
        // The shadow resolver hands this stream to whoever opens row 1 of the video collection.
        // That way the bytes the gallery save writes end up in out.
        shadowOf(compose.activity.contentResolver)
            .registerOutputStream(Uri.parse("${MediaStore.Video.Media.EXTERNAL_CONTENT_URI}/1"), out)
        compose.onAllNodesWithText("保存到相册").onFirst().performClick()
        compose.waitUntil(5_000) { compose.runOnIdle { ShadowToast.getTextOfLatestToast() } == "保存成功" }
        // 64 * 1024 = 65,536 bytes, the default serve size, so the whole file was copied.
        assertEquals(64 * 1024, out.size())

        val before = compose.tasks()
        compose.onAllNodesWithText("删除").onFirst().performClick()
        compose.onNodeWithText("确认删除").performClick()
        compose.waitForText("已完成 (1)")
        // The deleted task is the one in before whose id no longer appears in the current list.
        // Its file must be gone as well.
        val gone = before.single { it.id !in compose.tasks().map { t -> t.id } }
        assertFalse(File(gone.savePath).exists())

        compose.onNodeWithText("更多").performClick()
        compose.onNodeWithText("全部删除").performClick()
        // After the menu item is tapped, "全部删除" matches twice. onLast picks the dialog's confirm
        // button.
        compose.onAllNodesWithText("全部删除").onLast().performClick()
        compose.waitUntil(5_000) { compose.runOnIdle { ShadowToast.getTextOfLatestToast() } == "已删除全部已完成视频" }
        compose.waitUntil(5_000) { compose.tasks().isEmpty() }
    }
}
