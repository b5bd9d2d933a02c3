package com.example.xget

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The app-pay stand-in's answer, started for the app: unpaid. */
fun AppRule.awaitPayResult(): Intent {
    var started: Intent? = null
    // This polls until an activity has been started, because the pay request goes out
    // asynchronously after the tap.
    waitUntil(10_000) { started = shadowOf(activity).nextStartedActivity; started != null }
    return started!!
}

@RunWith(AndroidJUnit4::class)
class LimitTest {
    @get:Rule(order = 0)
    val backend = Backend(listOf("--daily-limit", "1"))

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun refusesDownloadOnceDailyLimitIsUsedAndOffersMembership() {
        backend.serve("a.mp4")
        // A download counts for the registered user.
        compose.awaitRegistration()
        // The first download is allowed and completes with status 3.
        assertEquals(3, compose.download(backend, "a.mp4").status)
        // The second attempt, made through the clipboard, is refused with the limit message and
        // its dialog.
        compose.pasteAndDownload(backend.url + "files/a.mp4")
        compose.waitForText("今日免费下载次数已用完")
        compose.onNodeWithText("今日下载次数已用完").assertExists()
        // The refused attempt created no task row.
        assertEquals(1, compose.tasks().size)
        compose.onNodeWithText("开通会员").performClick()
        assertTrue(compose.awaitPayResult().data.toString().startsWith("xget://payment/result?success=false"))
    }
}

@RunWith(AndroidJUnit4::class)
class MemberOnlyTest {
    @get:Rule(order = 0)
    val backend = Backend(listOf("--daily-limit", "0"))

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun membersOnlyDialogThenDailyWelfareForNewUser() {
        // The welfare offer is for a user that the start's registration found new.
        compose.awaitRegistration()
        // Downloading from the clipboard here shows the members-only dialog ("会员专享"). Closing that
        // dialog leads to the new-user welfare offer.
        compose.pasteAndDownload(backend.page())
        compose.waitForText("该功能仅限会员使用")
        compose.onNodeWithText("会员专享").assertExists()
        compose.onNodeWithText("知道了").performClick()
        compose.waitForText("周会员 仅需 ¥3.00")
        compose.onNodeWithText("今日新用户专享福利").assertExists()
        compose.onNodeWithText("立即领取").performClick()
        assertTrue(compose.awaitPayResult().data.toString().startsWith("xget://payment/result?success=false"))
        // Neither the refusal nor the unpaid welfare purchase created a task.
        assertTrue(compose.tasks().isEmpty())
    }
}
