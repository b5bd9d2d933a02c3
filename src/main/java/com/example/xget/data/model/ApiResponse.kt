package com.example.xget.data.model

/**
 * The backend's envelope: code 0 is success, any other code is a failure described by msg.
 */
data class ApiResponse<T>(
    val code: Int,
    val msg: String?,
    val data: T?
)
