/*
 * Drives the home screen: it pulls a video link out of pasted or clipboard text, fetches the
 * video's details through VideoRepository, and starts downloads only after a server permission
 * check. Every result is published as StateFlows that the UI collects: the parse and download
 * state, the limit dialog, the daily welfare dialog, payment order strings, the retention plan and
 * folder statistics. Construction launches device registration and an app-config fetch. parseUrl
 * yields a Success state whose VideoInfo the UI passes back into startDownload.
 * showDownloadLimitDialog records a limit type that dismissLimitDialog later reads to decide
 * whether to show the welfare dialog.
 */
package com.example.xget.ui.screens.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.xget.data.local.FolderEntity
import com.example.xget.data.model.DownloadCheckResponse
import com.example.xget.data.model.MembershipPlan
import com.example.xget.data.model.VideoInfo
import com.example.xget.data.model.VideoResolution
import com.example.xget.data.repository.AuthRepository
import com.example.xget.data.repository.VideoRepository
import java.util.regex.Pattern
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class HomeViewModel @Inject constructor(
    private val repository: VideoRepository,
    private val authRepository: AuthRepository
) : ViewModel() {

    /**
     * Every parse or download path ends by writing Idle, Loading, Success, Error or
     * DownloadStarted here, and resetState returns it to Idle.
     */
    private val _uiState = MutableStateFlow<HomeUiState>(HomeUiState.Idle)
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    // 下载限制状态
    private val _downloadLimitState = MutableStateFlow(DownloadLimitState())
    val downloadLimitState: StateFlow<DownloadLimitState> = _downloadLimitState.asStateFlow()

    // 每日福利弹窗
    private val _showDailyWelfareDialog = MutableStateFlow(false)
    val showDailyWelfareDialog: StateFlow<Boolean> = _showDailyWelfareDialog.asStateFlow()

    // 挽留订单字符串
    private val _retentionOrderString = MutableStateFlow<String?>(null)
    val retentionOrderString: StateFlow<String?> = _retentionOrderString.asStateFlow()

    // 挽留周会员套餐
    private val _retentionWeekPlan = MutableStateFlow<MembershipPlan?>(null)
    val retentionWeekPlan: StateFlow<MembershipPlan?> = _retentionWeekPlan.asStateFlow()

    // 支付模式
    private val _paymentMode = MutableStateFlow("app")
    val paymentMode: StateFlow<String> = _paymentMode.asStateFlow()

    /**
     * Both calls only launch coroutines, so construction does not wait on the network and the two
     * requests run concurrently.
     */
    init {
        // 检查并注册设备
        checkAndRegisterDevice()
        checkAppConfig()
    }

    private fun checkAppConfig() {
        viewModelScope.launch {
            try {
                // A failed Result leaves the mode untouched, while a thrown exception is swallowed
                // by the catch below.
                val result = authRepository.fetchAppConfig()
                if (result.isSuccess) {
                    val config = result.getOrThrow()
                    _paymentMode.value = config.payment_mode ?: "app"
                }
            } catch (e: Exception) {
                // 静默失败，使用默认值 "app"
            }
        }
    }

    private fun checkAndRegisterDevice() {
        viewModelScope.launch {
            try {
                // 检查是否已登录
                val currentUser = authRepository.currentUser.first()
                if (currentUser == null) {
                    // 未登录用户，注册设备
                    authRepository.deviceRegister()
                } else {
                    // 已登录用户，同步版本到后端
                    authRepository.syncAppVersionIfNeeded()
                }
            } catch (e: Exception) {
                // 静默失败
            }
        }
    }

    // ========== 文件夹管理方法 ==========

    fun createFolder(name: String) {
        viewModelScope.launch {
            repository.createFolder(name)
        }
    }

    fun deleteFolder(folderId: String) {
        viewModelScope.launch {
            repository.deleteFolder(folderId)
        }
    }

    fun renameFolder(folder: FolderEntity, newName: String) {
        viewModelScope.launch {
            repository.renameFolder(folder, newName)
        }
    }

    /**
     * The flow starts at an empty list and stays shared for five seconds after the last collector
     * leaves, so a brief resubscribe does not restart the repository query.
     */
    val folders: StateFlow<List<FolderEntity>> = repository.allFolders
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * 包含统计信息的文件夹列表
     */
    val foldersWithStats: StateFlow<List<FolderWithStats>> = combine(
        folders,
        repository.allDownloads
    ) { folderList, downloadList ->
        folderList.map { folder ->
            // 过滤该文件夹下已完成（状态 3）的任务
            val tasks = downloadList.filter { 
                it.folderId == folder.id && it.status == 3 
            }
            
            // 计算总大小
            val totalSize = tasks.sumOf { it.totalSize ?: 0L }
            
            // Example: a folder with three downloads, two in status 3 with totalSize 100 and null,
            // gives fileCount 2 and totalSize 100, because null sizes count as zero.
            FolderWithStats(
                folder = folder,
                fileCount = tasks.size,
                totalSize = totalSize
            )
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // 会员订单字符串
    private val _membershipPayUrl = MutableStateFlow<String?>(null)
    val membershipPayUrl: StateFlow<String?> = _membershipPayUrl.asStateFlow()

    /**
     * 解析 URL
     */
    fun parseUrl(rawInput: String) {
        // Whitespace is trimmed first, so stray spaces neither pass the blank check nor break the
        // startsWith checks.
        val input = rawInput.trim()
        
        if (input.isBlank()) {
            _uiState.value = HomeUiState.Error("请输入链接")
            return
        }

        // 使用正则提取 URL（支持混合文本格式）
        val urlPattern = Pattern.compile("(https?://\\S+)")
        val matcher = urlPattern.matcher(input)
        
        val url = if (matcher.find()) {
            // 找到 URL，提取使用
            matcher.group(1)
        } else {
            // 没有找到 URL，检查是否像 URL
            if (!input.startsWith("http://") && !input.startsWith("https://")) {
                _uiState.value = HomeUiState.Error("链接必须以 http:// 或 https:// 开头")
                return
            }
            input
        }
        
        // Validation errors above are set synchronously and return without launching; Loading is
        // set only once a fetch really starts.
        viewModelScope.launch {
            _uiState.value = HomeUiState.Loading
            
            // A failure whose message is null falls back to the generic parse-failure text.
            repository.fetchVideoInfo(url)
                .onSuccess { videoInfo ->
                    _uiState.value = HomeUiState.Success(videoInfo)
                }
                .onFailure { error ->
                    _uiState.value = HomeUiState.Error(error.message ?: "解析失败")
                }
        }
    }

    /**
     * 自动解析并下载
     * 
     * 下载逻辑：
     * 1. 检查用户是否有下载权限
     * 2. 如果没有权限 -> 显示限制对话框（不下载）
     * 3. 否则解析 URL 获取视频资源 -> 开始下载 -> 权限检查成功时记录下载次数
     */
    fun parseAndAutoDownload(rawText: String) {
        // 使用正则提取 URL（支持混合文本格式）
        val urlPattern = Pattern.compile("(https?://\\S+)")
        val matcher = urlPattern.matcher(rawText)
        
        // Here the raw text is matched untrimmed; with no match the whole trimmed text becomes the
        // candidate and is validated below.
        val url = if (matcher.find()) {
            matcher.group(1) ?: rawText.trim()
        } else {
            rawText.trim()
        }
        
        // 基础验证
        if (url.isBlank()) {
            _uiState.value = HomeUiState.Error("剪切板无有效链接")
            return
        }
        
        // Unlike parseUrl, the blank check runs after extraction, so whitespace-only clipboard
        // text gets the clipboard-specific message.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            _uiState.value = HomeUiState.Error("链接必须以 http:// 或 https:// 开头")
            return
        }
        
        viewModelScope.launch {
            // 1. 获取当前用户信息
            val currentUser = authRepository.currentUser.first()
            val userId = currentUser?.id

            // 2. 检查下载权限（在开始解析之前检查）
            val checkResult = repository.checkDownloadPermission(userId)
            if (checkResult.isSuccess) {
                val checkResponse = checkResult.getOrThrow()
                if (!checkResponse.canDownload) {
                    // 没有权限，显示限制对话框
                    showDownloadLimitDialog(checkResponse)
                    return@launch // 不继续，不下载
                }
            }
            
            // 3. 开始解析
            _uiState.value = HomeUiState.Loading
            
            repository.fetchVideoInfo(url)
                .onSuccess { videoInfo ->
                    // 4. 自动选择默认画质（第一个）
                    val defaultResolution = videoInfo.resolutions.firstOrNull()
                    // An empty resolution list ends in an error; return@launch leaves the whole
                    // coroutine because onSuccess is inline.
                    if (defaultResolution == null) {
                        _uiState.value = HomeUiState.Error("未找到可下载的视频")
                        return@launch
                    }
                    
                    // 5. 开始下载（不指定文件夹）
                    try {
                        repository.downloadVideo(videoInfo, defaultResolution, null)
                        // 记录下载次数
                        if (checkResult.isSuccess) userId?.let { repository.recordDownload(it) }
                        _uiState.value = HomeUiState.DownloadStarted()
                    } catch (e: Exception) {
                        _uiState.value = HomeUiState.Error("下载失败: ${e.message}")
                    }
                }
                .onFailure { error ->
                    _uiState.value = HomeUiState.Error(error.message ?: "解析失败")
                }
        }
    }

    /**
     * 开始下载
     * 
     * 逻辑：
     * 1. 先检查下载权限
     * 2. 如果没有权限，显示限制对话框
     * 3. 如果有权限，开始下载并记录次数
     */
    fun startDownload(videoInfo: VideoInfo, resolution: VideoResolution, folder: FolderEntity?) {
        // Same gate as parseAndAutoDownload, but the caller chooses the resolution and folder; a
        // null folder means no folder id and a DownloadStarted with no name.
        viewModelScope.launch {
            // 获取当前用户
            val currentUser = authRepository.currentUser.first()
            val userId = currentUser?.id

            // 检查下载权限
            val checkResult = repository.checkDownloadPermission(userId)
            if (checkResult.isSuccess) {
                val checkResponse = checkResult.getOrThrow()
                if (!checkResponse.canDownload) {
                    // 没有权限，显示限制对话框
                    showDownloadLimitDialog(checkResponse)
                    return@launch
                }
                
                // 有权限，开始下载
                try {
                    repository.downloadVideo(videoInfo, resolution, folder?.id)
                    // 记录下载次数
                    userId?.let { repository.recordDownload(it) }
                    _uiState.value = HomeUiState.DownloadStarted(folder?.name)
                } catch (e: Exception) {
                    _uiState.value = HomeUiState.Error("下载失败: ${e.message}")
                }
            } else {
                // 检查权限失败，仍直接下载
                try {
                    // This fallback downloads without calling recordDownload.
                    repository.downloadVideo(videoInfo, resolution, folder?.id)
                    _uiState.value = HomeUiState.DownloadStarted(folder?.name)
                } catch (e: Exception) {
                    _uiState.value = HomeUiState.Error("下载失败: ${e.message}")
                }
            }
        }
    }

    /**
     * 显示下载限制对话框
     */
    private fun showDownloadLimitDialog(checkResponse: DownloadCheckResponse) {
        // A dailyLimit of 0 means downloads need membership; any other value, such as a used-up
        // cap of 3, is treated as the limit being reached.
        val limitType = when (checkResponse.dailyLimit) {
            0 -> LimitType.MEMBER_REQUIRED
            else -> LimitType.LIMIT_REACHED
        }

        // isMember is always false here, since this dialog opens only when canDownload is false.
        _downloadLimitState.value = DownloadLimitState(
            showDialog = true,
            isMember = false,
            message = checkResponse.message,
            type = limitType
        )
    }

    /**
     * 关闭下载限制对话框
     * @param showWelfareIfMemberRequired 为 true 时，会员制限制下可显示每日福利
     * 
     * 逻辑：
     * 1. 关闭限制对话框
     * 2. 如果是会员制限制且允许显示福利，检查是否需要显示每日福利
     */
    fun dismissLimitDialog(showWelfareIfMemberRequired: Boolean = true) {
        // The type must be read before the reset below, which replaces the whole state with one
        // that keeps only showDialog = false.
        val wasNonMember = _downloadLimitState.value.type == LimitType.MEMBER_REQUIRED
        
        // 重置限制对话框状态
        _downloadLimitState.value = DownloadLimitState(
            showDialog = false
        )
        
        // 只有在允许显示福利且是会员制限制时才显示每日福利
        if (showWelfareIfMemberRequired && wasNonMember && authRepository.isNewUserToday()) {
            // The welfare dialog needs all three conditions: the caller allows it, the limit was
            // the member-required kind, and isNewUserToday is true.
            _showDailyWelfareDialog.value = true
        }
    }

    /**
     * 关闭每日福利对话框
     */
    fun dismissDailyWelfareDialog() {
        _showDailyWelfareDialog.value = false
    }

    fun resetState() {
        _uiState.value = HomeUiState.Idle
    }

    /**
     * 创建会员订单
     */
    fun createMembershipOrder(planId: Int = 1) {
        // An order needs a logged-in user; planId defaults to 1, and on success the order string
        // goes to membershipPayUrl until clearPayUrl sets it back to null.
        viewModelScope.launch {
            val currentUser = authRepository.currentUser.first()
            if (currentUser == null) {
                _uiState.value = HomeUiState.Error("请先登录")
                return@launch
            }
            
            authRepository.createAppPayOrder(planId, currentUser.id)
                .onSuccess { order ->
                    _membershipPayUrl.value = order.orderString
                }
                .onFailure { error ->
                    _uiState.value = HomeUiState.Error("创建订单失败: ${error.message}")
                }
        }
    }

    fun clearPayUrl() {
        _membershipPayUrl.value = null
    }

    /**
     * 按商品标签创建挽留订单
     */
    fun createRetentionOrder(tag: String) {
        viewModelScope.launch {
            val currentUser = authRepository.currentUser.first()
            // Unlike membership orders, retention orders work without login by falling back to the
            // device id.
            val userId = currentUser?.id ?: authRepository.deviceId
            
            authRepository.createAppPayOrderByTag(tag, userId)
                .onSuccess { order ->
                    _retentionOrderString.value = order.orderString
                }
                .onFailure { error ->
                    _uiState.value = HomeUiState.Error("创建订单失败: ${error.message}")
                }
        }
    }

    fun clearRetentionOrderString() {
        _retentionOrderString.value = null
    }

    fun fetchRetentionWeekPlan() {
        // A failure is ignored, so retentionWeekPlan keeps its previous value, null until a fetch
        // succeeds.
        viewModelScope.launch {
            authRepository.getRetentionPlan("retention_week")
                .onSuccess { plan ->
                    _retentionWeekPlan.value = plan
                }
        }
    }

    /**
     * 获取当前用户 ID
     */
    fun getCurrentUserId(): String? {
        // runBlocking blocks the calling thread until the user flow emits once, then returns that
        // user's id or null.
        return runBlocking {
            authRepository.currentUser.first()?.id
        }
    }
}
