/*
 * Builds the home screen. A link field and a paste-and-download button ask HomeViewModel to
 * resolve a video, each listed resolution leads through a folder picker to startDownload, and the
 * user's folders appear in a two-column grid with rename and delete buttons. The screen collects
 * the view model's flows as state and keeps its own remembered state for the link, the chosen
 * resolution, the folder-name text and which folder dialog is open. The download-limit and
 * daily-welfare dialogs follow view-model state. Their buy buttons create orders whose results
 * come back through membershipPayUrl or retentionOrderString, which effects pass to
 * AppPayClient.pay and then clear.
 */
package com.example.xget.ui.screens.home

import android.app.Activity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.example.xget.data.local.FolderEntity
import com.example.xget.data.model.VideoResolution
import com.example.xget.pay.AppPayClient
import com.example.xget.ui.navigation.Screen
import com.example.xget.ui.screens.download.FolderPickerDialog
import com.example.xget.ui.screens.download.formatSize
import com.example.xget.ui.theme.BgCardLight
import com.example.xget.ui.theme.Primary
import com.example.xget.ui.theme.TextSecondary
import com.example.xget.ui.screens.home.ComposableSingletonsHomeScreenKt as Singletons

/**
 * Calls a prebuilt (Composer, Int) lambda with currentComposer and 0, so a label taken from
 * Singletons can be used like an ordinary composable call.
 */
@Composable
private fun Shared(lambda: (Composer, Int) -> Unit) = lambda(currentComposer, 0)

/**
 * Same as above for lambdas that take a RowScope first. It passes this, so the lambda draws inside
 * the enclosing row, such as a button's content.
 */
@Composable
private fun RowScope.Shared(lambda: (RowScope, Composer, Int) -> Unit) = lambda(this, currentComposer, 0)

/**
 * ColumnScope form of the same helper, used for the welfare dialog's text inside its Column.
 */
@Composable
private fun ColumnScope.Shared(lambda: (ColumnScope, Composer, Int) -> Unit) = lambda(this, currentComposer, 0)

@Composable
fun HomeScreen(navController: NavController, viewModel: HomeViewModel = hiltViewModel()) {
    // The cast throws ClassCastException unless the local context is the Activity itself; that
    // Activity is what AppPayClient.pay receives.
    val activity = LocalContext.current as Activity
    val clipboard = LocalClipboardManager.current
    // Kept as a State object rather than delegated, so ResolveStatusIcon receives the State
    // itself; the when below reads .value.
    val uiState = viewModel.uiState.collectAsState()
    val limitState by viewModel.downloadLimitState.collectAsState()
    val showWelfare by viewModel.showDailyWelfareDialog.collectAsState()
    val retentionPlan by viewModel.retentionWeekPlan.collectAsState()
    val payUrl by viewModel.membershipPayUrl.collectAsState()
    val retentionOrder by viewModel.retentionOrderString.collectAsState()
    val folders by viewModel.folders.collectAsState()
    val foldersWithStats by viewModel.foldersWithStats.collectAsState()
    // These use remember, not rememberSaveable, so they survive recomposition but reset when the
    // activity is recreated.
    val link = remember { mutableStateOf("") }
    val chosen = remember { mutableStateOf<VideoResolution?>(null) }
    // newFolderName holds the text for both the new-folder and rename dialogs, so each button that
    // opens one of them sets it first.
    val newFolderName = remember { mutableStateOf("") }
    val showNewFolderDialog = remember { mutableStateOf(false) }
    val renameFolderTarget = remember { mutableStateOf<FolderEntity?>(null) }
    val showRenameFolderDialog = remember { mutableStateOf(false) }
    val deleteFolderTarget = remember { mutableStateOf<FolderEntity?>(null) }
    val showDeleteFolderDialog = remember { mutableStateOf(false) }

    // Orders go to the app-pay step once, then are cleared.
    LaunchedEffect(payUrl) { payUrl?.let { AppPayClient.pay(activity, it); viewModel.clearPayUrl() } }
    // Clearing back to null means a later order with the same string changes the key again and
    // re-runs this effect. Without the clear, an identical value would not launch it.
    LaunchedEffect(retentionOrder) {
        retentionOrder?.let { AppPayClient.pay(activity, it); viewModel.clearRetentionOrderString() }
    }
    // Runs whenever showWelfare changes. Each time it becomes true, the retention plan is fetched
    // again for the price line.
    LaunchedEffect(showWelfare) { if (showWelfare) viewModel.fetchRetentionWeekPlan() }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text("视频下载", style = MaterialTheme.typography.titleLarge)
        // The trailing icon button parses the typed link and shows ResolveStatusIcon for the
        // current state.
        OutlinedTextField(
            value = link.value,
            onValueChange = { link.value = it },
            modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
            placeholder = { Text("粘贴视频页面链接") },
            singleLine = true,
            trailingIcon = {
                IconButton(onClick = { viewModel.parseUrl(link.value) }) { ResolveStatusIcon(uiState) }
            }
        )
        // Reads the clipboard at the moment of the tap. If the clipboard holds no text, an empty
        // string is passed on.
        OutlinedButton(onClick = { viewModel.parseAndAutoDownload(clipboard.getText()?.text.orEmpty()) }) {
            Shared(Singletons.pasteAndDownloadButtonLabel)
        }
        // Only Error, DownloadStarted and Success draw anything here; every other state leaves
        // this area empty. A DownloadStarted with no folderName shows the generic message.
        when (val state = uiState.value) {
            is HomeUiState.Error -> Text(state.message, color = Primary, modifier = Modifier.padding(vertical = 8.dp))
            is HomeUiState.DownloadStarted -> Text(
                state.folderName?.let { "已开始下载到「$it」" } ?: "已开始下载",
                color = TextSecondary,
                modifier = Modifier.padding(vertical = 8.dp)
            )
            is HomeUiState.Success -> Column(Modifier.padding(vertical = 8.dp)) {
                Text(state.videoInfo.title, fontWeight = FontWeight.SemiBold)
                state.videoInfo.resolutions.forEach { resolution ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The size is appended only when the resolution has one, so label "HD"
                        // with size 5242880 shows "HD  5.0 MB".
                        Text(resolution.label + (resolution.size?.let { "  ${formatSize(it)}" } ?: ""), Modifier.weight(1f))
                        // Choosing a resolution only stores it; the folder picker below opens
                        // while chosen is set.
                        TextButton(onClick = { chosen.value = resolution }) { Shared(Singletons.downloadButtonLabel) }
                    }
                }
                // The picker sits inside the Success branch, so it hides whenever the state leaves
                // Success, yet chosen keeps its value until a pick or a dismiss. A null folder
                // from the picker starts the download with no folder.
                chosen.value?.let { resolution ->
                    FolderPickerDialog(
                        folders = folders,
                        onPick = { folder ->
                            viewModel.startDownload(state.videoInfo, resolution, folder)
                            chosen.value = null
                        },
                        onDismiss = { chosen.value = null }
                    )
                }
            }
            else -> {}
        }

        Row(Modifier.fillMaxWidth().padding(top = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("我的文件夹", fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            // Clears the shared name text first, so a name left over from a rename does not show
            // up in the new-folder dialog.
            TextButton(onClick = { newFolderName.value = ""; showNewFolderDialog.value = true }) { Text("新建") }
        }
        // Folders are laid out two to a row, so 5 folders give rows of 2, 2 and 1.
        foldersWithStats.chunked(2).forEach { pair ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(vertical = 4.dp)) {
                pair.forEach { stats ->
                    Card(
                        modifier = Modifier.weight(1f).clickable {
                            // Opens the folder's detail screen through the route built from the
                            // folder id.
                            navController.navigate(Screen.FolderDetail.createRoute(stats.folder.id))
                        },
                        colors = CardDefaults.cardColors(containerColor = BgCardLight)
                    ) {
                        Column(Modifier.padding(12.dp)) {
                            Text(stats.folder.name, fontWeight = FontWeight.SemiBold)
                            Text("${stats.fileCount} 个视频 · ${formatSize(stats.totalSize)}", color = TextSecondary)
                            Row {
                                // Fills the text with the folder's current name before the rename
                                // dialog opens.
                                IconButton(onClick = {
                                    renameFolderTarget.value = stats.folder
                                    newFolderName.value = stats.folder.name
                                    showRenameFolderDialog.value = true
                                }) { Icon(Icons.Default.Edit, "重命名") }
                                IconButton(onClick = {
                                    deleteFolderTarget.value = stats.folder
                                    showDeleteFolderDialog.value = true
                                }) { Icon(Icons.Default.Delete, "删除") }
                            }
                        }
                    }
                }
                // A lone last card gets a weighted spacer beside it, so it keeps half the row
                // instead of stretching to the full width.
                if (pair.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }

    if (showNewFolderDialog.value) {
        AlertDialog(
            onDismissRequest = { showNewFolderDialog.value = false },
            title = { Shared(Singletons.newFolderDialogTitle) },
            text = { OutlinedTextField(newFolderName.value, NewFolderNameChangeAction(newFolderName), singleLine = true) },
            confirmButton = {
                TextButton(onClick = {
                    if (newFolderName.value.isNotBlank()) {
                        // Blank input does nothing and leaves the dialog open. Otherwise the name
                        // is trimmed before createFolder, so "  Trips " becomes "Trips".
                        viewModel.createFolder(newFolderName.value.trim())
                        showNewFolderDialog.value = false
                    }
                }) { Shared(Singletons.confirmButtonLabel) }
            },
            dismissButton = { TextButton(onClick = { showNewFolderDialog.value = false }) { Shared(Singletons.dismissButtonLabel) } }
        )
    }
    // Its dismiss and confirm actions are objects built from the shared states. The confirm action
    // receives the view model, the edited name, the target folder and the visibility flag.
    if (showRenameFolderDialog.value) {
        AlertDialog(
            onDismissRequest = CloseRenameDialogAction(showRenameFolderDialog),
            title = { Shared(Singletons.renameFolderDialogTitle) },
            text = { OutlinedTextField(newFolderName.value, NewFolderNameChangeAction(newFolderName), singleLine = true) },
            confirmButton = {
                TextButton(onClick = RenameFolderConfirmAction(viewModel, newFolderName, renameFolderTarget, showRenameFolderDialog)) {
                    Shared(Singletons.confirmButtonLabel)
                }
            },
            dismissButton = { TextButton(onClick = CloseRenameDialogAction(showRenameFolderDialog)) { Shared(Singletons.dismissButtonLabel) } }
        )
    }
    // The folder name is read at draw time from deleteFolderTarget, which the card's delete button
    // sets before raising this flag.
    if (showDeleteFolderDialog.value) {
        AlertDialog(
            onDismissRequest = CloseDeleteDialogAction(showDeleteFolderDialog),
            title = { Shared(Singletons.deleteFolderDialogTitle) },
            text = { Text("确定删除「${deleteFolderTarget.value?.name}」吗？其中的视频将移到未分类") },
            confirmButton = {
                TextButton(onClick = DeleteFolderConfirmAction(viewModel, deleteFolderTarget, showDeleteFolderDialog)) {
                    Shared(Singletons.confirmButtonLabel)
                }
            },
            dismissButton = { TextButton(onClick = CloseDeleteDialogAction(showDeleteFolderDialog)) { Shared(Singletons.dismissButtonLabel) } }
        )
    }
    // The title depends on the limit type. Only the buy button passes showWelfareIfMemberRequired
    // = false before createMembershipOrder, whose pay URL the effect above handles. Closing the
    // dialog or tapping outside uses dismissLimitDialog's default.
    if (limitState.showDialog) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissLimitDialog() },
            icon = { Shared(Singletons.limitDialogWarningIcon) },
            title = { Text(if (limitState.type == LimitType.MEMBER_REQUIRED) "会员专享" else "今日下载次数已用完") },
            text = { Text(limitState.message) },
            confirmButton = {
                Button(onClick = {
                    viewModel.dismissLimitDialog(showWelfareIfMemberRequired = false)
                    viewModel.createMembershipOrder()
                }) { Shared(Singletons.orderMembershipButtonLabel) }
            },
            dismissButton = { TextButton(onClick = { viewModel.dismissLimitDialog() }) { Shared(Singletons.closeLimitDialogButtonLabel) } }
        )
    }
    // The plan's price line appears once retentionPlan has loaded. Until then the buy button
    // orders with the fallback tag "retention_week", and the resulting order string returns
    // through retentionOrder to the effect above.
    if (showWelfare) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissDailyWelfareDialog() },
            text = {
                Column {
                    Shared(Singletons.dailyWelfareDialogText)
                    retentionPlan?.let { Text("${it.name} 仅需 ¥${it.price}", color = Primary) }
                }
            },
            confirmButton = {
                Button(onClick = {
                    viewModel.dismissDailyWelfareDialog()
                    viewModel.createRetentionOrder(retentionPlan?.tag ?: "retention_week")
                }) { Text("立即领取") }
            },
            dismissButton = { TextButton(onClick = { viewModel.dismissDailyWelfareDialog() }) { Shared(Singletons.dismissButtonLabel) } }
        )
    }
}
