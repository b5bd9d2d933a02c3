/*
 * Starts the app against a backend set to h5 payment mode. It checks that home shows its title,
 * that the device registers, and that the home view model picks up the mode, polling for up to ten
 * seconds.
 */
package com.example.xget

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.xget.ui.screens.home.HomeViewModel
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule(order = 0)
    val backend = Backend(listOf("--payment-mode", "h5"))

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsHomeRegistersDeviceAndReadsConfig() {
        compose.onNodeWithText("视频下载").assertExists()
        compose.awaitRegistration()
        val home = compose.viewModel(HomeViewModel::class.java)
        compose.waitUntil(10_000) { compose.runOnIdle { home.paymentMode.value } == "h5" }
    }
}
