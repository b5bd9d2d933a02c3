/*
 * Tests the home screen: link parsing and its error messages, downloading a parsed video into a
 * chosen folder, downloading from the clipboard, and creating, renaming and deleting folders. page
 * builds a small HTML page on the backend, and waitForText is the shared poll for text on screen.
 * enterLink types into the first text field and taps the parse button ("解析").
 */
package com.example.xget

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import com.example.xget.ui.screens.download.DownloadViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** A page with two videos, served by the stand-in; returns its URL. */
fun Backend.page(): String {
    // One video is referenced by a video tag's src and the other by a plain link. Both are
    // relative paths resolved against the page's files/ location.
    serve("a.mp4")
    serve("b.webm")
    File(files, "page.html").writeText(
        "<html><head><title>两段视频</title></head><body><video src=\"a.mp4\"></video><a href=\"b.webm\">b</a></body></html>"
    )
    return url + "files/page.html"
}

/**
 * Polls for up to 10 s. With substring true, any node containing the text counts.
 */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = true) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

@RunWith(AndroidJUnit4::class)
class HomeTest {
    @get:Rule(order = 0)
    val backend = Backend()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun enterLink(text: String) {
        // The first node that accepts text input is the link field. It is cleared first, so an
        // earlier entry is not kept.
        compose.onAllNodes(hasSetTextAction()).onFirst().apply { performTextClearance(); performTextInput(text) }
        compose.onNodeWithContentDescription("解析").performClick()
    }

    @Test
    fun parsesLinksAndShowsErrors() {
        val page = backend.page()
        // An empty link and a link without a scheme each produce their own validation message.
        enterLink("")
        compose.waitForText("请输入链接")
        enterLink("www.example")
        compose.waitForText("链接必须以 http:// 或 https:// 开头")
        // The URL sits inside other words, so parsing must pick the link out of the text. It
        // should find both videos and take the page title from the title tag.
        enterLink("看看这个 $page 两段视频")
        compose.waitForText("视频 2")
        compose.onNodeWithText("两段视频").assertExists()
        compose.onNodeWithText("视频 1", substring = true).assertExists()
        // a.mp4.html was never served, so the request fails and the access error ("无法访问该链接") is
        // shown.
        enterLink(backend.url + "files/a.mp4.html")
        compose.waitForText("无法访问该链接")
    }

    @Test
    fun downloadsChosenResolutionIntoFolder() {
        enterLink(backend.page())
        compose.waitForText("视频 2")
        compose.onAllNodesWithText("下载").onFirst().performClick()
        // The folder name can appear more than once on screen. onLast takes the entry in the
        // folder picker.
        compose.onAllNodesWithText("默认文件夹").onLast().performClick()
        compose.waitForText("已开始下载到「默认文件夹」")
        // The folder summary counts one video of 65,536 bytes, shown as 65,536 / 1024 = 64.0 KB.
        compose.waitForText("1 个视频 · 64.0 KB")
        val downloads = compose.viewModel(DownloadViewModel::class.java)
        // Both flows fill in on their own schedule, so the test waits until each has a value
        // before comparing ids.
        compose.waitUntil { compose.runOnIdle { downloads.tasks.value.isNotEmpty() && downloads.folders.value.isNotEmpty() } }
        assertEquals(downloads.folders.value.single().id, downloads.tasks.value.single().folderId)
    }

    @Test
    fun downloadsLinkOnClipboard() {
        val page = backend.page()
        compose.pasteAndDownload("分享 $page")
        compose.waitForText("已开始下载")
        compose.waitUntil(20_000) { compose.tasks().singleOrNull()?.status == 3 }
        // No folder is chosen in the clipboard flow, so the task has no folderId.
        assertEquals(null, compose.tasks().single().folderId)
    }

    @Test
    fun createsRenamesAndDeletesFolders() {
        // dialog waits for the confirm button ("确定"), replaces the text in the last text field,
        // confirms, then waits until the dialog has closed. The last field is the dialog's,
        // because the link field comes first. With a null name it only confirms, as for the delete
        // dialogs.
        fun dialog(name: String?) {
            compose.waitForText("确定")
            if (name != null) compose.onAllNodes(hasSetTextAction()).onLast().performTextReplacement(name)
            compose.onNodeWithText("确定").performClick()
            compose.waitUntil(5_000) { compose.onAllNodesWithText("确定").fetchSemanticsNodes().isEmpty() }
        }
        for (name in listOf("旅行", "学习")) {
            compose.onNodeWithText("新建").performClick()
            dialog(name)
            compose.waitForText(name)
        }
        fun onFolder(icon: String, name: String) =
            compose.onNode(hasContentDescription(icon) and hasAnyAncestor(hasText(name))).performScrollTo().performClick()
        onFolder("重命名", "旅行")
        dialog("风景")
        compose.waitForText("风景")
        compose.onNodeWithText("旅行").assertDoesNotExist()
        for (name in listOf("学习", "风景")) {
            onFolder("删除", name)
            dialog(null)
            compose.waitUntil(5_000) { compose.onAllNodesWithText(name).fetchSemanticsNodes().isEmpty() }
        }
        // The default folder remains after both created folders are deleted.
        compose.onNodeWithText("默认文件夹").assertExists()
    }
}
