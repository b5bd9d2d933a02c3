/*
 * Manages the app's signed-in user and session state. It turns either a sign-in callback URI or an
 * anonymous device registration into a User and stores that user in the local database through
 * UserDao. The bearer token, the last synced app version and a new-user marker are kept in
 * SharedPreferences. Remote work goes through AuthApiService, and most methods report errors as
 * Result.failure or false instead of throwing. currentUser follows the stored row, so writes made
 * by handleAuthCallback, deviceRegister, refreshMembershipStatus and signOut reach observers
 * without further calls.
 */
package com.example.xget.data.repository

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.util.Log
import com.example.xget.data.auth.AuthCallbackResult
import com.example.xget.data.auth.ServerAuthManager
import com.example.xget.data.local.UserDao
import com.example.xget.data.local.toDomain
import com.example.xget.data.local.toEntity
import com.example.xget.data.model.AppPayOrderResponse
import com.example.xget.data.model.CreateOrderByTagRequest
import com.example.xget.data.model.CreateOrderRequest
import com.example.xget.data.model.DeviceRegisterRequest
import com.example.xget.data.model.MembershipPlan
import com.example.xget.data.model.User
import com.example.xget.data.model.VersionInfo
import com.example.xget.data.remote.AuthApiService
import com.example.xget.util.DeviceIdProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Singleton scope gives every caller the same instance, working over the same preferences file and
 * DAO.
 */
@Singleton
class AuthRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val serverAuthManager: ServerAuthManager,
    private val deviceIdProvider: DeviceIdProvider,
    private val authApiService: AuthApiService,
    private val userDao: UserDao,
    private val prefs: SharedPreferences
) {
    companion object {
        /**
         * Written by handleAuthCallback, read by authToken and registerDevice, and removed by
         * signOut.
         */
        private const val KEY_AUTH_TOKEN = "auth_token"
        /**
         * Updated only after deviceRegister succeeds inside syncAppVersionIfNeeded, so a failed
         * sync is retried on the next call.
         */
        private const val KEY_LAST_SYNCED_APP_VERSION = "last_synced_app_version"
        /**
         * Set only when the server reports a newly created account, and always written together
         * with KEY_NEW_USER_DATE. signOut does not clear it.
         */
        private const val KEY_IS_NEW_USER = "is_new_user"
        private const val KEY_NEW_USER_DATE = "new_user_date"
    }

    /**
     * Entities from the DAO flow are mapped to the domain model, and null passes through when no
     * user row exists.
     */
    val currentUser: Flow<User?> = userDao.getCurrentUser().map { it?.toDomain() }

    val deviceId: String get() = deviceIdProvider.deviceId

    /**
     * Null before any callback login and after signOut removes the key.
     */
    val authToken: String? get() = prefs.getString(KEY_AUTH_TOKEN, null)

    fun getGoogleLoginIntent(): Intent {
        return serverAuthManager.getSignInIntent()
    }

    /**
     * Saves the token first, then replaces the stored user, then registers the device. Only a
     * parse, storage or unexpected error fails the login.
     */
    suspend fun handleAuthCallback(uri: Uri): Result<User> {
        return try {
            // The when below covers the three outcomes this call can give: Success, Error, or null
            // for a URI it cannot read.
            val result = serverAuthManager.parseCallbackUri(uri)
            when (result) {
                is AuthCallbackResult.Success -> {
                    val deviceId = deviceIdProvider.deviceId
                    val user = User(
                        id = result.userId,
                        email = result.email,
                        displayName = result.displayName,
                        photoUrl = result.photoUrl,
                        deviceId = deviceId,
                        membershipExpiresAt = result.membershipExpiresAt
                    )

                    // 保存 token
                    prefs.edit()
                        .putString(KEY_AUTH_TOKEN, result.token)
                        .apply()

                    // 保存用户到本地数据库
                    userDao.deleteAllUsers()
                    // Clearing first leaves the stored rows holding only this account, not one
                    // left over from an earlier login.
                    userDao.insertUser(user.toEntity())

                    // 向服务器注册设备（失败以 Result 返回，getOrThrow 使其记入日志）
                    try {
                        // registerDevice reads the token back from prefs, so the put above must
                        // run first. apply updates the in-memory values at once even though the
                        // disk write is asynchronous. A registration failure is only logged, and
                        // the user is still returned.
                        registerDevice(result.userId).getOrThrow()
                    } catch (e: Exception) {
                        Log.w("AuthRepository", "设备注册失败: ${e.message}")
                    }

                    Result.success(user)
                }
                is AuthCallbackResult.Error -> {
                    Result.failure(Exception(result.message))
                }
                // A URI that parseCallbackUri cannot interpret ends up here rather than in the
                // catch.
                null -> {
                    Result.failure(Exception("无效的回调 URI"))
                }
            }
        } catch (e: Exception) {
            // Exceptions from parsing or from the DAO calls become a failure instead of reaching
            // the caller.
            Result.failure(e)
        }
    }

    /**
     * Sends the callback's userId together with this device's details and the stored token as a
     * Bearer header.
     */
    suspend fun registerDevice(userId: String): Result<Unit> {
        return try {
            val deviceId = deviceIdProvider.deviceId
            // versionName can be null in PackageInfo, so "Unknown" is sent instead.
            val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "Unknown"
            val request = DeviceRegisterRequest(
                user_id = userId,
                device_id = deviceId,
                model = Build.MODEL,
                android_version = Build.VERSION.RELEASE,
                app_version = versionName
            )
            // If no token is stored, the header becomes "Bearer " with nothing after it.
            val bearerToken = prefs.getString(KEY_AUTH_TOKEN, "").orEmpty()
            val response = authApiService.registerDevice(request, "Bearer $bearerToken")
            // Both conditions must hold. For example, an HTTP 200 whose body code is 1 still
            // fails, and carries the server's msg.
            if (response.isSuccessful && response.body()?.code == 0) {
                Result.success(Unit)
            } else {
                Result.failure(Exception("设备注册失败: ${response.body()?.msg}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Clears the server session, the stored user and the token, in that order. There is no catch,
     * so an exception from any step reaches the caller. It also stops the remaining steps from
     * running.
     */
    suspend fun signOut() {
        serverAuthManager.signOut()
        userDao.deleteAllUsers()
        prefs.edit()
            .remove(KEY_AUTH_TOKEN)
            .apply()
    }

    /**
     * Checks only for a local user row. It does not look at whether a token is stored.
     */
    suspend fun isLoggedIn(): Boolean {
        return userDao.getCurrentUserSync() != null
    }

    /**
     * Sends the same device-keyed request as deviceRegister, with the device id also used as
     * user_id. Only membership_expires_at is copied onto the stored row. If no row exists, the
     * call still succeeds and writes nothing.
     */
    suspend fun refreshMembershipStatus(): Result<Unit> {
        return try {
            val deviceId = deviceIdProvider.deviceId
            val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "Unknown"
            val request = DeviceRegisterRequest(
                user_id = deviceId,
                device_id = deviceId,
                model = Build.MODEL,
                android_version = Build.VERSION.RELEASE,
                app_version = versionName
            )
            val response = authApiService.deviceRegister(request)
            if (response.isSuccessful && response.body()?.code == 0) {
                // A code of 0 with no data still counts as failure.
                val data = response.body()?.data ?: return Result.failure(Exception("响应数据为空"))
                // 更新本地数据库中的会员信息
                val currentUser = userDao.getCurrentUserSync()
                if (currentUser != null) {
                    val updated = currentUser.copy(
                        membership_expires_at = data.membership_expires_at
                    )
                    // The copy keeps all the stored fields except the new expiry time and is
                    // written back through insertUser.
                    userDao.insertUser(updated)
                }
                Result.success(Unit)
            } else {
                Result.failure(Exception(response.body()?.msg ?: "刷新失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The whole response body is returned as the VersionInfo. The server's body code is not
     * checked here.
     */
    suspend fun fetchAppConfig(): Result<VersionInfo> {
        return try {
            val response = authApiService.checkVersion()
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                Result.failure(Exception("获取配置失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getMembershipPlans(): Result<List<MembershipPlan>> {
        return try {
            val response = authApiService.getMembershipPlans()
            if (response.isSuccessful && response.body() != null) {
                // The body's data list is passed through as is. Failure messages carry the HTTP
                // status code.
                Result.success(response.body()!!.data)
            } else {
                Result.failure(Exception("获取套餐列表失败: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Success may hold null when the body's data is null for this tag.
     */
    suspend fun getRetentionPlan(tag: String): Result<MembershipPlan?> {
        return try {
            val response = authApiService.getRetentionPlan(tag)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!.data)
            } else {
                Result.failure(Exception("获取挽留套餐失败: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun createAppPayOrder(planId: Int, userId: String): Result<AppPayOrderResponse> {
        return try {
            val request = CreateOrderRequest(
                plan_id = planId,
                user_id = userId
            )
            val response = authApiService.createAppPayOrder(request)
            if (response.isSuccessful && response.body()?.code == 0) {
                // The return inside the argument leaves the function with a failure when data is
                // null, even though the body code is 0.
                Result.success(response.body()!!.data ?: return Result.failure(Exception("获取支付信息失败")))
            } else {
                Result.failure(Exception(response.body()?.msg ?: "创建订单失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Same flow as createAppPayOrder, but the plan is chosen by tag instead of by id.
     */
    suspend fun createAppPayOrderByTag(tag: String, userId: String): Result<AppPayOrderResponse> {
        return try {
            val request = CreateOrderByTagRequest(
                tag = tag,
                user_id = userId
            )
            val response = authApiService.createAppPayOrderByTag(request)
            if (response.isSuccessful && response.body()?.code == 0) {
                Result.success(response.body()!!.data ?: return Result.failure(Exception("获取支付信息失败")))
            } else {
                Result.failure(Exception(response.body()?.msg ?: "创建订单失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Returns true only when the version differs from the last synced one and deviceRegister
     * succeeds. On first run the stored value is null, so registration always runs. Any exception
     * counts as not synced.
     */
    suspend fun syncAppVersionIfNeeded(): Boolean {
        return try {
            val currentVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "Unknown"
            val lastSynced = prefs.getString(KEY_LAST_SYNCED_APP_VERSION, null)
            if (currentVersion != lastSynced) {
                val result = deviceRegister()
                if (result.isSuccess) {
                    prefs.edit().putString(KEY_LAST_SYNCED_APP_VERSION, currentVersion).apply()
                    true
                } else {
                    false
                }
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * True only when the new-user flag is set and its saved date matches today's date. Both dates
     * are made with the same pattern in the device's default time zone, so a flag saved on an
     * earlier day compares unequal.
     */
    fun isNewUserToday(): Boolean {
        if (!prefs.getBoolean(KEY_IS_NEW_USER, false)) return false
        val savedDate = prefs.getString(KEY_NEW_USER_DATE, null) ?: return false
        val today = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(java.util.Date())
        return savedDate == today
    }

    /**
     * Registers this device anonymously, using its id as the user id, and stores the returned
     * account. Unlike handleAuthCallback, it does not delete existing rows before inserting.
     */
    suspend fun deviceRegister(): Result<User> {
        return try {
            val deviceId = deviceIdProvider.deviceId
            val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "Unknown"
            val request = DeviceRegisterRequest(
                user_id = deviceId,
                device_id = deviceId,
                model = Build.MODEL,
                android_version = Build.VERSION.RELEASE,
                app_version = versionName
            )
            val response = authApiService.deviceRegister(request)
            if (response.isSuccessful && response.body()?.code == 0) {
                val data = response.body()?.data
                if (data == null) {
                    return Result.failure(Exception("设备注册响应数据为空"))
                }
                // The flag and date are written only for a newly created account. A repeat
                // registration leaves any earlier marker in place.
                if (data.created) {
                    val today = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(java.util.Date())
                    prefs.edit()
                        .putBoolean(KEY_IS_NEW_USER, true)
                        .putString(KEY_NEW_USER_DATE, today)
                        .apply()
                }
                val user = User(
                    id = data.user_id,
                    email = data.email,
                    displayName = data.display_name,
                    photoUrl = data.photo_url,
                    deviceId = deviceId,
                    membershipExpiresAt = data.membership_expires_at
                )
                // The stored user takes the locally read deviceId, not a value from the response.
                userDao.insertUser(user.toEntity())
                Result.success(user)
            } else {
                Result.failure(Exception(response.body()?.msg ?: "设备注册失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
