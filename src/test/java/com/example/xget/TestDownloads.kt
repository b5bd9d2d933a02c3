/*
 * Shared helpers for the Robolectric UI tests, built as extensions on the compose rule and on
 * Backend. They reach into the running activity for its view models, deliver deep-link intents,
 * read the app's preferences, and drive downloads through HomeViewModel. The usual sequence is:
 * serve writes a file to the backend's files directory, startDownload queues it, and download
 * polls DownloadViewModel's task list until the new task ends.
 */
package com.example.xget

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.example.xget.data.local.DownloadTaskEntity
import com.example.xget.data.local.FolderEntity
import com.example.xget.data.model.VideoInfo
import com.example.xget.data.model.VideoResolution
import com.example.xget.ui.screens.download.DownloadViewModel
import com.example.xget.ui.screens.home.HomeViewModel
import java.io.File
import kotlin.random.Random

typealias AppRule = AndroidComposeTestRule<*, MainActivity>

/** A view model built by the activity's own (Hilt) factory. */
fun <T : ViewModel> AppRule.viewModel(type: Class<T>): T = runOnIdle { ViewModelProvider(activity)[type] }

/** Hands an intent to the running activity, as the OS does for a deep link (onNewIntent). */
fun AppRule.deliver(intent: Intent) = runOnIdle {
    // onNewIntent is protected, so it is called by reflection on the main thread, as the system
    // would for a deep link.
    Activity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java)
        .apply { isAccessible = true }.invoke(activity, intent)
}

fun AppRule.deliver(uri: String) = deliver(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))

/** The app's own preferences (xget_prefs). */
fun appPrefs(): SharedPreferences =
    ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("xget_prefs", Context.MODE_PRIVATE)

/** Waits until the start's device registration is answered (the stand-in says created: true). */
fun ComposeTestRule.awaitRegistration() {
    val prefs = appPrefs()
    // The app sets "is_new_user" to true once registration reports a new user. Until then the poll
    // reads false and keeps waiting.
    waitUntil(10_000) { runOnIdle { prefs.getBoolean("is_new_user", false) } }
}

/** The device id that the start made and kept in the app's preferences. */
fun AppRule.deviceId(): String = appPrefs().getString("device_id", null)!!

/** Puts text on the clipboard and taps 粘贴并下载. */
fun AppRule.pasteAndDownload(text: String) {
    activity.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("", text))
    onNodeWithText("粘贴并下载").performClick()
}

/** Opens the profile once the start's device registration is answered; returns the device id. */
fun AppRule.openProfile(): String {
    awaitRegistration()
    onNodeWithText("我的").performClick()
    val deviceId = deviceId()
    waitForText(deviceId, substring = false)
    return deviceId
}

fun AppRule.tasks(): List<DownloadTaskEntity> = viewModel(DownloadViewModel::class.java).tasks.value

fun AppRule.task(id: String): DownloadTaskEntity? = tasks().find { it.id == id }

/** Serves [size] random bytes as [name] and returns them. */
fun Backend.serve(name: String, size: Int = 64 * 1024): ByteArray =
    Random.nextBytes(size).also { File(files, name).writeBytes(it) }

/** Starts a download of a served file through HomeViewModel.startDownload. */
fun AppRule.startDownload(backend: Backend, name: String, folder: FolderEntity? = null) {
    // The URL points at the backend's files/ path under the given name.
    val resolution = VideoResolution("720p", backend.url + "files/$name", null)
    runOnIdle { viewModel(HomeViewModel::class.java).startDownload(VideoInfo(name, listOf(resolution)), resolution, folder) }
}

/** Downloads a served file and waits for its end. */
fun AppRule.download(backend: Backend, name: String, folder: FolderEntity? = null): DownloadTaskEntity {
    // Ids from before the start let the new task be told apart from tasks already in the list.
    val before = tasks().map { it.id }.toSet()
    startDownload(backend, name, folder)
    var done: DownloadTaskEntity? = null
    waitUntil(20_000) {
        // Both end states count: 3, which the tests treat as completed, and 4, treated as failed.
        // Callers check which one they got.
        done = tasks().find { it.id !in before && (it.status == 3 || it.status == 4) }
        done != null
    }
    return done!!
}
