/*
 * Holds the outcome of parsing an auth callback: either the user's token and profile fields, or an
 * error message.
 */
package com.example.xget.data.auth

/**
 * 认证回调结果封装类
 */
sealed class AuthCallbackResult {
    data class Success(
        val token: String,
        val userId: String,
        val email: String,
        val displayName: String?,
        val photoUrl: String?,
        val membershipExpiresAt: String?
    ) : AuthCallbackResult()

    data class Error(val message: String) : AuthCallbackResult()
}
