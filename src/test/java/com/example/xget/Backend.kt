/*
 * A JUnit rule that starts a Python server process before each test and stops it after, deleting
 * the served files. The server's first output line gives its URL. That URL is written into the
 * app's preferences, next to a fresh test WorkManager, before the app starts. Tests reach the same
 * server through call.
 */
package com.example.xget

import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import androidx.work.testing.WorkManagerTestInitHelper
import com.example.xget.di.NetworkModule
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import org.junit.rules.ExternalResource

/**
 * Runs stubs/backend.py on a free port for one test, serving files from [files], and points the
 * app's base-URL setting at it.
 */
class Backend(private val extraArgs: List<String> = emptyList()) : ExternalResource() {
    lateinit var url: String
    /**
     * Made when the rule is built, so the directory exists before the server is pointed at it.
     */
    val files: File = Files.createTempDirectory("xget-files").toFile()
    private lateinit var process: Process

    override fun before() {
        val root = File(System.getProperty("xget.root") ?: ".")
        // Port 0 lets the server pick a free port; its stderr is discarded, so a failed start
        // shows only as the error below.
        process = ProcessBuilder(
            listOf("python3", File(root, "stubs/backend.py").path, "--port", "0", "--static", files.path) + extraArgs
        ).redirectError(ProcessBuilder.Redirect.DISCARD).start()
        // Blocks until the first stdout line arrives; if the process ends first, readLine returns
        // null and the rule fails.
        val line = process.inputStream.bufferedReader().readLine() ?: error("backend did not start")
        // Normalised to one trailing slash: a line ending in ":5000" or ":5000/" gives the same
        // URL ending ":5000/".
        url = line.substringAfter("listening on ").trimEnd('/') + "/"
        val app = ApplicationProvider.getApplicationContext<XgetApplication>()
        // WorkManager is process-wide: each test's app gets its own, with the app's configuration.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, app.workManagerConfiguration)
        // As on a phone: touch mode, so that no text field takes focus by itself.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        // commit() writes synchronously, so the setting is stored before the compose rule launches
        // the activity.
        appPrefs().edit().putString(NetworkModule.KEY_BASE_URL, url).commit()
    }

    override fun after() {
        process.destroy()
        files.deleteRecursively()
    }

    /** A test's own call to the stand-in (its /stub/ hooks, or any GET). */
    fun call(path: String, json: String? = null): String {
        // A leading slash is dropped so the path joins the URL's trailing slash once: "/stub/x"
        // and "stub/x" reach the same place.
        val connection = URL(url + path.removePrefix("/")).openConnection() as HttpURLConnection
        // A body makes this a POST with a JSON content type; without one, it stays a GET.
        if (json != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(json.toByteArray()) }
        }
        // The whole response is read and decoded as UTF-8.
        return connection.inputStream.use { it.readBytes().decodeToString() }
    }
}
