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
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    companion object {
        /** 认证回调事件流 */
        private val _authCallbackEvent = MutableSharedFlow<Uri>(extraBufferCapacity = 1)
        val authCallbackEvent: SharedFlow<Uri> = _authCallbackEvent.asSharedFlow()
        /** 支付成功事件流 */
        private val _paymentSuccessEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
        val paymentSuccessEvent: SharedFlow<Unit> = _paymentSuccessEvent.asSharedFlow()
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleDeepLink(intent)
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
            _authCallbackEvent.tryEmit(data)
        }
        // 支付结果回调
        if (data.scheme == "xget" && data.host == "payment" && data.path == "/result") {
            val success = data.getQueryParameter("success") == "true"
            val orderNo = data.getQueryParameter("orderNo")
            val msg = if (success) "支付成功！订单号：$orderNo" else "支付失败或已取消"
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
            if (success) {
                _paymentSuccessEvent.tryEmit(Unit)
            }
        }
    }
}
