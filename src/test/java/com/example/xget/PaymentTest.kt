/*
 * Tests buying a membership from the profile screen. orderMonthly opens the plan list, checks that
 * the yearly plan and its price are shown, taps the monthly plan and returns the intent the app
 * starts for payment. AppPayClient.answerPaidForTest chooses whether that answer reports success.
 * The answer is then delivered back to the activity as a deep link, and the result is checked
 * through the toast and the membership date on the profile. The backend's membership is set to
 * 2099-01-01 before delivery, so only a refresh after a paid answer can show that date.
 */
package com.example.xget

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.xget.pay.AppPayClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class PaymentTest {
    @get:Rule(order = 0)
    val backend = Backend()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun unpaid() = AppPayClient.answerPaidForTest(false)

    /** Opens the plans from the profile, taps one and returns the pay answer. */
    private fun orderMonthly(): Intent {
        compose.openProfile()
        compose.onNodeWithText("开通会员").performClick()
        // substring = false avoids matching other plan texts that contain the same words.
        compose.waitForText("月度会员", substring = false)
        compose.onNodeWithText("年度会员").assertExists()
        compose.onNodeWithText("¥15.00").assertExists()
        compose.onNodeWithText("365天").assertExists()
        compose.onNodeWithText("月度会员").performClick()
        return compose.awaitPayResult()
    }

    @Test
    fun unpaidOrderShowsFailureAndKeepsMembership() {
        val answer = orderMonthly()
        // The backend now holds a membership that expires 2099-01-01. After an unpaid answer, the
        // app must not fetch it and show it.
        backend.call("stub/membership", """{"user_id":"${compose.deviceId()}","expires_at":"2099-01-01"}""")
        assertTrue(answer.data.toString(), answer.data.toString().startsWith("xget://payment/result?success=false"))
        compose.deliver(answer)
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "支付失败或已取消" }
        compose.onNodeWithContentDescription("返回").performClick()
        compose.waitForText("用户ID", substring = false)
        // No node on the profile contains the date, so the membership shown did not change.
        assertEquals(0, compose.onAllNodesWithText("2099-01-01", substring = true).fetchSemanticsNodes().size)
    }

    @Test
    fun paidOrderRefreshesMembership() {
        // This is set before the order, so the answer reports success.
        AppPayClient.answerPaidForTest(true)
        val answer = orderMonthly()
        // The order number comes from the answer's query string and must reappear in the success
        // toast.
        val orderNo = answer.data!!.getQueryParameter("orderNo")
        backend.call("stub/membership", """{"user_id":"${compose.deviceId()}","expires_at":"2099-01-01"}""")
        compose.deliver(answer)
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "支付成功！订单号：$orderNo" }
        compose.onNodeWithContentDescription("返回").performClick()
        // The profile now shows the expiry date fetched from the backend.
        compose.waitForText("2099-01-01")
    }
}
