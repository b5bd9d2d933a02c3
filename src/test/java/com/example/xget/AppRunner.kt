/*
 * Boots the app once under Robolectric, optionally opens a link, then records what is on screen.
 * The backend rule runs first (order 0), so the base-URL setting is stored before the compose rule
 * starts MainActivity. The screenshot is taken only after the app has settled, and then the
 * semantics text is printed.
 */
package com.example.xget

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * The README's start command: plays the host's part and no more. Starts MainActivity through the
 * app's own Application and Hilt component, with the backend stand-in running and the app pointed
 * at it; delivers -Dxget.link (a deep link) if given; writes a PNG of the screen to -Dxget.out
 * (default target/screen.png) and prints the texts shown, and the last toast.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRunner {
    @get:Rule(order = 0)
    val backend = Backend()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun run() {
        // A blank or missing property delivers nothing.
        System.getProperty("xget.link")?.takeIf { it.isNotBlank() }?.let { compose.deliver(it) }
        compose.waitForIdle()
        // A fixed pause leaves time for work that waitForIdle does not track; the second wait then
        // lets the resulting recomposition settle.
        Thread.sleep(1500)
        compose.waitForIdle()
        val out = File(System.getProperty("xget.out") ?: "target/screen.png")
        compose.runOnIdle {
            // runOnIdle runs on the main thread, where the decor view can be drawn; the bitmap
            // takes the view's current size.
            val view = compose.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            out.absoluteFile.parentFile?.mkdirs()
            // PNG is lossless, so the quality of 100 does not change the output.
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("screenshot: ${out.absolutePath}")
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
        // Each root is walked depth first, so dialogs and popups with their own roots are printed
        // too, with text in tree order.
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root ->
            fun walk(node: androidx.compose.ui.semantics.SemanticsNode) {
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("text: $it") }
                node.children.forEach { walk(it) }
            }
            walk(root)
        }
    }
}
