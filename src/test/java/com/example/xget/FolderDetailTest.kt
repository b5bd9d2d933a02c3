/*
 * Tests the folder detail screen: opening folders from home, moving a video to another folder,
 * deleting it, and saving it to the gallery. folder reads the folder list from DownloadViewModel,
 * and shown checks whether any node displays a text. open waits until a folder exists both in the
 * list and on screen, then taps it. openDefault downloads two videos into the default folder
 * ("默认文件夹") and opens it. Every video row carries the same action labels, so button scopes a label
 * to the row that also shows the video's title.
 */
package com.example.xget

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.xget.data.local.DownloadTaskEntity
import com.example.xget.ui.screens.download.DownloadViewModel
import com.example.xget.ui.screens.home.HomeViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class FolderDetailTest {
    @get:Rule(order = 0)
    val backend = Backend()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Returns null until the named folder has reached the view model's folder list.
     */
    private fun folder(name: String) = compose.viewModel(DownloadViewModel::class.java).folders.value.find { it.name == name }

    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /** Opens a folder from the home screen. */
    private fun open(name: String) {
        compose.waitUntil(5_000) { folder(name) != null && shown(name) }
        // The unmerged tree lets the text node itself be matched inside rows whose semantics are
        // merged.
        compose.onNode(hasText(name), useUnmergedTree = true).performClick()
        // The back button's description ("返回") appears only once the detail screen is showing.
        compose.waitUntil(5_000) { compose.onAllNodes(hasContentDescription("返回")).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Downloads a.mp4 and b.mp4 into the default folder and opens it. */
    private fun openDefault(): List<DownloadTaskEntity> {
        compose.waitUntil(5_000) { folder("默认文件夹") != null }
        // Each file is served and downloaded in turn. download waits for each one to end before
        // the next starts.
        val tasks = listOf("a.mp4", "b.mp4").map { backend.serve(it); compose.download(backend, it, folder("默认文件夹")) }
        open("默认文件夹")
        compose.waitUntil(5_000) { shown("a.mp4") && shown("b.mp4") }
        return tasks
    }

    private fun button(label: String, title: String) = compose.onNode(hasText(label) and hasAnyAncestor(hasText(title)))

    @Test
    fun movesVideoToAnotherFolder() {
        // The folder is created directly through HomeViewModel on the idle main thread instead of
        // through the dialog.
        compose.runOnIdle { compose.viewModel(HomeViewModel::class.java).createFolder("空文件夹") }
        open("空文件夹")
        // A newly made folder shows the empty-state text.
        compose.onNodeWithText("文件夹为空").assertExists()
        compose.onNodeWithContentDescription("返回").performClick()
        // The destructuring keeps only the first task, the one for a.mp4.
        val (a) = openDefault()
        button("移动到文件夹", "a.mp4").performClick()
        compose.onNodeWithText("空文件夹").performClick()
        compose.waitUntil(5_000) { !shown("a.mp4") }
        compose.onNodeWithText("b.mp4").assertExists()
        // The move is checked in the task's row too: its folderId now equals the new folder's id.
        assertEquals(folder("空文件夹")!!.id, compose.task(a.id)!!.folderId)
        compose.onNodeWithContentDescription("返回").performClick()
        open("空文件夹")
        compose.waitUntil(5_000) { shown("a.mp4") }
    }

    @Test
    fun deletesVideo() {
        val (a) = openDefault()
        button("删除", "a.mp4").performClick()
        compose.onNodeWithText("确认删除").performClick()
        // The task's row disappears from the list, and the file on disk is removed with it.
        compose.waitUntil(5_000) { compose.task(a.id) == null }
        assertFalse(File(a.savePath).exists())
        compose.waitUntil(5_000) { !shown("a.mp4") }
        compose.onNodeWithText("b.mp4").assertExists()
    }

    @Test
    fun savesVideoToGallery() {
        val (a) = openDefault()
        // Robolectric has no media provider: its resolver records the insert and takes our stream.
        val resolver = shadowOf(ApplicationProvider.getApplicationContext<Context>().contentResolver)
        val out = ByteArrayOutputStream()
        // This makes the ids the shadow resolver gives to inserts predictable, so the stream
        // registered on the next line is the one the save opens.
        resolver.setNextDatabaseIdForInserts(0)
        resolver.registerOutputStream(Uri.parse("${MediaStore.Video.Media.EXTERNAL_CONTENT_URI}/1"), out)
        button("保存到相册", "a.mp4").performClick()
        compose.waitUntil(5_000) { compose.runOnIdle { ShadowToast.getTextOfLatestToast() } == "保存成功" }
        // The last insert's RELATIVE_PATH shows which gallery directory the video was filed under.
        assertEquals("Movies/Xget", resolver.insertStatements.last().contentValues.getAsString(MediaStore.Video.Media.RELATIVE_PATH))
        assertArrayEquals(File(a.savePath).readBytes(), out.toByteArray())
    }
}
