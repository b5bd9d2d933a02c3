/*
 * Declares the Retrofit endpoints the app calls for accounts, device registration, version checks,
 * download quotas, Alipay orders and video parsing. Each method is a suspend call that returns
 * Retrofit's Response, so HTTP error statuses arrive as unsuccessful responses instead of
 * exceptions, and callers must check them. Most bodies are wrapped in ApiResponse, but
 * checkVersion, getRetentionPlan and getMembershipPlans decode their models directly.
 */
package com.example.xget.data.remote

import com.example.xget.data.model.ApiResponse
import com.example.xget.data.model.AppPayOrderResponse
import com.example.xget.data.model.CreateOrderByTagRequest
import com.example.xget.data.model.CreateOrderRequest
import com.example.xget.data.model.DeviceRegisterRequest
import com.example.xget.data.model.DownloadCheckResponse
import com.example.xget.data.model.GoogleLoginRequest
import com.example.xget.data.model.PlansResponse
import com.example.xget.data.model.RetentionPlanResponse
import com.example.xget.data.model.User
import com.example.xget.data.model.VersionInfo
import com.example.xget.data.model.VideoInfo
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Every path starts with a slash, so Retrofit resolves it against the base URL's host and drops
 * any path segment on that base URL.
 */
interface AuthApiService {

    /**
     * The token goes out unchanged as the Authorization header, so any scheme prefix must already
     * be in the string.
     */
    @POST("/auth/device")
    suspend fun registerDevice(
        @Body request: DeviceRegisterRequest,
        @Header("Authorization") token: String
    ): Response<ApiResponse<Unit>>

    @GET("/api/version")
    suspend fun checkVersion(): Response<VersionInfo>

    @GET("/auth/user")
    suspend fun getUserProfile(
        @Header("Authorization") token: String
    ): Response<ApiResponse<User>>

    @POST("/auth/google")
    suspend fun loginWithGoogle(
        @Body request: GoogleLoginRequest
    ): Response<ApiResponse<User>>

    /**
     * Takes the same request type as registerDevice but sends no Authorization header, and it
     * returns account fields.
     */
    @POST("/api/auth/device-register")
    suspend fun deviceRegister(
        @Body request: DeviceRegisterRequest
    ): Response<ApiResponse<DeviceRegisterResponse>>

    @GET("/api/download/check")
    suspend fun checkDownload(
        @Query("user_id") userId: String,
        @Query("device_id") deviceId: String
    ): Response<ApiResponse<DownloadCheckResponse>>

    @POST("/api/download/record")
    suspend fun recordDownload(
        @Body request: Map<String, String>
    ): Response<ApiResponse<Unit>>

    @POST("/api/alipay/app/create")
    suspend fun createAppPayOrder(
        @Body request: CreateOrderRequest
    ): Response<ApiResponse<AppPayOrderResponse>>

    @POST("/api/alipay/app/create_by_tag")
    suspend fun createAppPayOrderByTag(
        @Body request: CreateOrderByTagRequest
    ): Response<ApiResponse<AppPayOrderResponse>>

    @GET("/api/alipay/retention")
    suspend fun getRetentionPlan(
        @Query("tag") tag: String
    ): Response<RetentionPlanResponse>

    @GET("/api/alipay/plans")
    suspend fun getMembershipPlans(): Response<PlansResponse>

    /**
     * Retrofit URL-encodes the video link into the url query parameter.
     */
    @GET("/api/video/parse")
    suspend fun parseVideo(
        @Query("url") url: String
    ): Response<ApiResponse<VideoInfo>>
}
