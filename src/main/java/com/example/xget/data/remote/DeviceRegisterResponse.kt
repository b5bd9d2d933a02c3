/*
 * Holds the deviceRegister result body; only membership_expires_at may be null.
 */
package com.example.xget.data.remote

data class DeviceRegisterResponse(
    val user_id: String,
    val email: String,
    val display_name: String,
    val photo_url: String,
    val membership_expires_at: String?,
    val created: Boolean
)
