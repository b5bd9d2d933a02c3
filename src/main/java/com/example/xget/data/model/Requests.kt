package com.example.xget.data.model

data class DeviceRegisterRequest(
    val user_id: String,
    val device_id: String,
    val model: String,
    val android_version: String,
    val app_version: String
)

data class CreateOrderRequest(
    val plan_id: Int,
    val user_id: String
)

data class CreateOrderByTagRequest(
    val tag: String,
    val user_id: String
)

data class GoogleLoginRequest(
    val id_token: String,
    val device_id: String
)
