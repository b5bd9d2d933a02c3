/*
 * Tests the video player opened from the download list: the folder playlist, speed, the seek
 * gesture and lock, volume drag, rotation and back. The videos are downloaded into a folder passed
 * straight to download. The player is found by walking the activity's view tree for its single
 * PlayerView, so assertions read media3 Player state directly. seekIndicatorShown drags across the
 * player and checks for the seek text while the finger is still down.
 */
package com.example.xget

import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.percentOffset
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.core.view.children
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.xget.data.local.FolderEntity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PlayerTest {
    @get:Rule(order = 0)
    val backend = Backend()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Recurses through ViewGroups and collects every PlayerView. A view that is neither gives an
     * empty list.
     */
    private fun View.playerViews(): List<PlayerView> =
        if (this is PlayerView) listOf(this) else (this as? ViewGroup)?.children?.flatMap { it.playerViews() }?.toList().orEmpty()

    /**
     * single fails unless exactly one PlayerView is on screen.
     */
    private fun player(): Player = compose.activity.window.decorView.playerViews().single().player!!

    private fun orientation() = compose.activity.requestedOrientation

    /** Drags across the player, shows whether the seek indicator appears, then lifts. */
    private fun seekIndicatorShown(): Boolean {
        // The pointer goes down at 20% of the width and 70% of the height, then moves 200 px
        // right. It is not lifted, so the indicator should still be visible.
        compose.onRoot().performTouchInput { down(percentOffset(0.2f, 0.7f)); moveBy(Offset(200f, 0f)) }
        // The indicator's text contains "秒".
        val shown = compose.onAllNodes(hasText("秒", substring = true)).fetchSemanticsNodes().isNotEmpty()
        compose.onRoot().performTouchInput { up() }
        return shown
    }

    @Test
    fun playsFolderPlaylistWithControls() {
        // The folder is built directly and passed to download rather than created in the UI.
        val folder = FolderEntity("f1", "片单", "folder", 0, 0L)
        backend.serve("a.mp4", 2048)
        backend.serve("b.mp4", 2048)
        compose.download(backend, "a.mp4", folder)
        val b = compose.download(backend, "b.mp4", folder)
        compose.onNodeWithText("下载").performClick()
        // Tapping the first video's row opens the player.
        compose.onNodeWithText("a.mp4").performClick()

        compose.onNodeWithContentDescription("Playlist").performClick()
        compose.onNodeWithText("播放列表 (2)").assertExists()
        compose.onNodeWithText("b.mp4").performClick()
        compose.waitForIdle()
        // After the tap in the playlist, the current item's URI is the file of b.mp4.
        assertEquals(Uri.fromFile(File(b.savePath)), player().currentMediaItem?.localConfiguration?.uri)

        // Tapping the speed label steps it from 1.0x to 1.25x, and the label and the player's
        // speed both follow.
        compose.onNodeWithText("1.0x").performClick()
        compose.onNodeWithText("1.25x").assertExists()
        assertEquals(1.25f, player().playbackParameters.speed)

        assertTrue(seekIndicatorShown())
        compose.onNodeWithContentDescription("Lock").performClick()
        // While the lock is on, the same drag shows no seek indicator.
        assertFalse(seekIndicatorShown())
        // Unlocking again lets the volume drag below take effect.
        compose.onNodeWithContentDescription("Lock").performClick()

        // A slow upward drag on the right half: each move is under one volume step, and they add up.
        val audio = compose.activity.getSystemService(AudioManager::class.java)!!
        val volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        // The pointer moves 20 times by 10 px, 200 px up in all, at 80% of the width.
        compose.onRoot().performTouchInput { down(percentOffset(0.8f, 0.7f)); repeat(20) { moveBy(Offset(0f, -10f)) }; up() }
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume)

        compose.onNodeWithContentDescription("Rotate").performClick()
        compose.waitForIdle()
        // Rotate requests sensor landscape, and Back restores the unspecified orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, orientation())
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForIdle()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, orientation())
    }
}
