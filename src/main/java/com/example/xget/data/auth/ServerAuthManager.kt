/*
 * Drives the browser sign-in round trip. getSignInIntent opens the sign-in page in a Custom Tab
 * and passes the device ID as state. Later, parseCallbackUri turns the returned deep link into a
 * result. Both methods read the ID from DeviceIdProvider, so the state check passes only if the
 * provider returns the same value both times. The class is a Hilt singleton that holds the
 * application context.
 */
package com.example.xget.data.auth

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.example.xget.util.DeviceIdProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 服务端 Google 认证管理器
 *
 * 流程：
 * 1. 应用通过 Chrome Custom Tabs 打开服务端登录页（以 state 参数附带 device_id）
 * 2. 服务端重定向到 xget://auth/callback?token=xxx&user_id=xxx&email=xxx&...
 * 3. App 通过 DeepLink 拦截回调并解析结果
 */
@Singleton
class ServerAuthManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val deviceIdProvider: DeviceIdProvider
) {

    companion object {
        private const val AUTH_URL = "https://auth-server.example/auth/google"
        const val CALLBACK_SCHEME = "xget"
        const val CALLBACK_HOST = "auth"
        const val CALLBACK_PATH = "/callback"
    }

    /**
     * 构建跳转到服务端登录页的 Intent（Chrome Custom Tabs）
     * 登录成功后服务端重定向到 xget://auth/callback?token=xxx&...
     *
     * @return 可传给 context.startActivity() 的 Intent
     */
    fun getSignInIntent(): Intent {
        val clientDeviceId = deviceIdProvider.getDeviceId()
        val uri = "$AUTH_URL?state=${clientDeviceId}"

        val customTabsIntent = CustomTabsIntent.Builder()
            .setShowTitle(true)
            .setUrlBarHidingEnabled(true)
            .build()

        // Setting data on the wrapped intent lets callers pass it to startActivity rather than
        // calling launchUrl.
        customTabsIntent.intent.data = Uri.parse(uri)
        return customTabsIntent.intent
    }

    /**
     * 从 DeepLink URI 中解析认证回调参数
     * 期望格式：xget://auth/callback?token=xxx&user_id=xxx&email=xxx&name=xxx&avatar=xxx&membership_expires_at=xxx&state=xxx
     * state 须与登录时发出的 state（device_id）一致，否则回调不是本次登录的结果
     *
     * @return AuthCallbackResult，URI 不是认证回调时返回 null
     */
    fun parseCallbackUri(uri: Uri): AuthCallbackResult? {
        if (uri.scheme != CALLBACK_SCHEME ||
            uri.host != CALLBACK_HOST ||
            uri.path != CALLBACK_PATH
        ) return null

        // This check runs before the error parameter is read. A callback carrying a different
        // state yields the mismatch error even when it also has its own error.
        if (uri.getQueryParameter("state") != deviceIdProvider.getDeviceId()) {
            return AuthCallbackResult.Error("认证状态不匹配")
        }

        val token    = uri.getQueryParameter("token")
        val userId   = uri.getQueryParameter("user_id")
        val email    = uri.getQueryParameter("email")
        val name     = uri.getQueryParameter("name")
        val avatar   = uri.getQueryParameter("avatar")
        val membershipExpiresAt = uri.getQueryParameter("membership_expires_at")
        val error    = uri.getQueryParameter("error")

        if (!error.isNullOrEmpty()) {
            return AuthCallbackResult.Error(error)
        }

        // An empty value fails the same way as a missing one; for example, token= with user_id=7
        // returns this error.
        if (token.isNullOrEmpty() || userId.isNullOrEmpty()) {
            return AuthCallbackResult.Error("缺少必要的认证参数")
        }

        // When absent, email falls back to an empty string, while name, avatar and expiry stay
        // null.
        return AuthCallbackResult.Success(
            token = token,
            userId = userId,
            email = email ?: "",
            displayName = name,
            photoUrl = avatar,
            membershipExpiresAt = membershipExpiresAt
        )
    }

    /**
     * 登出（当前为空实现）
     */
    fun signOut() {
    }
}
