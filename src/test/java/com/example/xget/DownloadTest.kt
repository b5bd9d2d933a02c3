package com.example.xget

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DownloadTest {
    @get:Rule(order = 0)
    val backend = Backend()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun downloadCompletes() {
        val bytes = backend.serve("a.mp4")
        val task = compose.download(backend, "a.mp4")
        assertEquals(3, task.status)
        assertEquals(bytes.size.toLong(), task.totalSize)
        assertNotNull(task.completedAt)
        assertArrayEquals(bytes, File(task.savePath).readBytes())
    }

    @Test
    fun missingFileFails() {
        val task = compose.download(backend, "missing.mp4")
        assertEquals(4, task.status)
        assertEquals("Network error: 404", task.errorMessage)
    }
}
