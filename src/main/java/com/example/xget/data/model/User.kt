package com.example.xget.data.model

data class User(
    val id: String,
    val email: String,
    val displayName: String?,
    val photoUrl: String?,
    val deviceId: String,
    val membershipExpiresAt: String?
)
