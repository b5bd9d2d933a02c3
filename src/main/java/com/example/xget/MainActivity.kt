/*
 * Routes incoming deep links to the rest of the app: onCreate handles the launch intent once,
 * onNewIntent handles each later one, and both call handleDeepLink. Auth callback URIs go onto one
 * buffered channel and successful payment results onto another. Each channel is exposed from the
 * companion as a Flow, so a collector can take events that were sent before it subscribed. The
 * activity also hosts the Compose UI rooted at XgetApp.
 */
package com.example.xget

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.example.xget.ui.XgetApp
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    companion object {
        /** 认证回调事件流（事件保留到有收集者取走，冷启动时 onCreate 发出的也不丢失） */
        private val _authCallbackEvent = Channel<Uri>(Channel.BUFFERED)
        /**
         * receiveAsFlow shares one queue among all collectors, so each URI reaches only one of
         * them.
         */
        val authCallbackEvent: Flow<Uri> = _authCallbackEvent.receiveAsFlow()
        /** 支付成功事件流 */
        private val _paymentSuccessEvent = Channel<Unit>(Channel.BUFFERED)
        val paymentSuccessEvent: Flow<Unit> = _paymentSuccessEvent.receiveAsFlow()
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity (e.g. on rotation) still holds the intent it was started with,
        // whose deep link was handled then.
        if (savedInstanceState == null) handleDeepLink(intent)
        setContent {
            MaterialTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    XgetApp()
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleDeepLink(intent)
    }

    private fun handleDeepLink(intent: Intent?) {
        val data = intent?.data ?: return
        // 认证回调
        if (data.scheme == "xget" && data.host == "auth" && data.path == "/callback") {
            // trySend never suspends. On a buffered channel it fails only when the buffer is full,
            // and the result is not checked.
            _authCallbackEvent.trySend(data)
        }
        // 支付结果回调
        if (data.scheme == "xget" && data.host == "payment" && data.path == "/result") {
            // Only the exact string true counts as success. A missing value or one such as TRUE or
            // 1 shows the failure toast and sends no event.
            val success = data.getQueryParameter("success") == "true"
            val orderNo = data.getQueryParameter("orderNo")
            val msg = if (success) "支付成功！订单号：$orderNo" else "支付失败或已取消"
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
            if (success) {
                _paymentSuccessEvent.trySend(Unit)
            }
        }
    }
}
