package com.example.xget.data.model

/**
 * dailyLimit 0 means downloads are for members only.
 */
data class DownloadCheckResponse(
    val canDownload: Boolean,
    val dailyLimit: Int,
    val message: String
)

data class VersionInfo(
    val payment_mode: String?
)

data class AppPayOrderResponse(
    val orderString: String
)

data class MembershipPlan(
    val id: Int,
    val name: String,
    val price: String,
    val duration_days: Int,
    val tag: String?
)

data class PlansResponse(
    val data: List<MembershipPlan>
)

data class RetentionPlanResponse(
    val data: MembershipPlan?
)
