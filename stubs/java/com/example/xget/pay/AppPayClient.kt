package com.example.xget.pay

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Stand-in for the app-pay SDK, a billing service that is not rebuilt here. It takes the order
 * string that the backend made and always answers unpaid (cancelled); only a test's own call to
 * [answerPaidForTest] makes it answer paid. The answer comes back the way the payment page's
 * redirect brings it: as the xget://payment/result deep link, started for this app.
 */
object AppPayClient {
    @Volatile
    private var paid = false

    fun answerPaidForTest(value: Boolean) {
        paid = value
    }

    fun pay(activity: Activity, orderString: String) {
        val orderNo = Uri.parse("pay://order?$orderString").getQueryParameter("out_trade_no").orEmpty()
        val result = Uri.parse("xget://payment/result?success=$paid&orderNo=${Uri.encode(orderNo)}")
        activity.startActivity(Intent(Intent.ACTION_VIEW, result).setPackage(activity.packageName))
    }
}
