package com.example.xget

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class ProfileTest {
    @get:Rule(order = 0)
    val backend = Backend()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val app = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = appPrefs()

    /**
     * The clip text goes through toString, so an empty clipboard reads as "null" instead of
     * throwing.
     */
    private fun clipboard() = app.getSystemService(ClipboardManager::class.java)!!.primaryClip?.getItemAt(0)?.text.toString()

    @Test
    fun signInBindsCopiesAndUnbinds() {
        val deviceId = compose.openProfile()
        compose.onNodeWithText("绑定账号").performClick()
        var started: Intent? = null
        // The sign-in's browser intent is read from the activity inside the scenario.
        compose.activityRule.scenario.onActivity { started = shadowOf(it).nextStartedActivity }
        // The sign-in URL carries the device id as its state parameter.
        assertEquals("https://auth-server.example/auth/google?state=$deviceId", started?.data.toString())

        // The backend is told to accept t1 for user u1 before the callback arrives.
        backend.call("stub/token", """{"token":"t1","user_id":"u1","email":"a@b.c"}""")
        compose.deliver("xget://auth/callback?token=t1&user_id=u1&email=a@b.c&name=A&state=$deviceId")
        compose.waitForText("已绑定", substring = false)
        // The bound token is kept under "auth_token" in the app's preferences.
        assertEquals("t1", prefs.getString("auth_token", null))
        // /auth/device with the token recorded this device for u1 on the backend.
        val authUser = {
            (URL(backend.url + "auth/user").openConnection() as HttpURLConnection)
                .apply { setRequestProperty("Authorization", "Bearer t1") }.inputStream.use { it.readBytes().decodeToString() }
        }
        // The device registration runs after binding, so the test polls the backend until the user
        // lists this device.
        compose.waitUntil(10_000) { authUser().contains(deviceId) }

        compose.onNodeWithText("复制").performClick()
        // While bound, the copy button copies the account's user id.
        assertEquals("u1", clipboard())

        compose.onNodeWithText("已绑定").performClick()
        compose.onNodeWithText("解绑").performClick()
        compose.waitForText("绑定账号", substring = false)
        assertNull(prefs.getString("auth_token", null))
        compose.onNodeWithText("复制").performClick()
        // After unbinding, the copied id falls back to "user_" followed by the device id.
        assertEquals("user_$deviceId", clipboard())
    }

    @Test
    fun failedCallbacksShowTheirErrors() {
        val deviceId = compose.openProfile()
        // An error parameter is shown as-is in a toast.
        compose.deliver("xget://auth/callback?error=denied&state=$deviceId")
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "denied" }
        // A callback without a token is rejected with the missing-parameters message
        // ("缺少必要的认证参数").
        compose.deliver("xget://auth/callback?user_id=u1&email=a@b.c&state=$deviceId")
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "缺少必要的认证参数" }
        // A callback that another app or page opens carries no state of this sign-in.
        compose.deliver("xget://auth/callback?token=t9&user_id=u9&email=a@b.c")
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "认证状态不匹配" }
        compose.onNodeWithText("绑定账号").assertExists()
        // None of the three callbacks bound the account.
        assertNull(prefs.getString("auth_token", null))
    }
}

@RunWith(AndroidJUnit4::class)
class ProfileLinkStartTest {
    @get:Rule(order = 0)
    val backend = Backend()

    /**
     * An empty compose rule is used because the activity is launched below with the link as its
     * start intent.
     */
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun callbackThatStartsTheAppBindsOnceProfileOpens() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        val prefs = appPrefs()
        // The id that an earlier start kept, sent as the sign-in's state before the app was ended.
        prefs.edit().putString("device_id", "d1").commit()
        val link = Uri.parse("xget://auth/callback?token=t1&user_id=u1&email=a@b.c&state=d1")
        // use closes the scenario when the block ends.
        ActivityScenario.launch<MainActivity>(Intent(Intent.ACTION_VIEW, link, app, MainActivity::class.java)).use {
            compose.awaitRegistration()
            compose.onNodeWithText("我的").performClick()
            compose.waitForText("已绑定", substring = false)
            assertEquals("t1", prefs.getString("auth_token", null))
        }
    }
}
