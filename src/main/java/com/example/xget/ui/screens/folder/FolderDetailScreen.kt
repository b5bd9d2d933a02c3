/*
 * Lists the completed videos in one folder and lets the user play, save to the gallery, move or
 * delete each one. The folder name, the videos and the full folder list come from
 * FolderDetailViewModel as state. Three nullable states drive the rest of the screen: moving and
 * deleting each open their dialog while non-null, and saving remembers which video the
 * storage-permission callback should save. Each dialog clears its own state when it closes,
 * whether the user confirms or dismisses it.
 */
package com.example.xget.ui.screens.folder

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.example.xget.data.local.DownloadTaskEntity
import com.example.xget.ui.screens.download.FolderPickerDialog
import com.example.xget.ui.screens.download.OpenPlayerAction
import com.example.xget.ui.screens.download.SaveFailureToast
import com.example.xget.ui.screens.download.SaveSuccessToast
import com.example.xget.ui.screens.download.formatSize
import com.example.xget.ui.theme.BgCardLight
import com.example.xget.ui.theme.Primary
import com.example.xget.ui.theme.TextSecondary

/** A folder's completed videos: play, save, move, delete (confirmed). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FolderDetailScreen(folderId: String, navController: NavController, viewModel: FolderDetailViewModel = hiltViewModel()) {
    val context = LocalContext.current
    val name by viewModel.folderName.collectAsState()
    val videos by viewModel.videos.collectAsState()
    val folders by viewModel.allFolders.collectAsState()
    // Each of these holds the video that a pending action will act on; null means that action has
    // no target.
    var moving by remember { mutableStateOf<DownloadTaskEntity?>(null) }
    var deleting by remember { mutableStateOf<DownloadTaskEntity?>(null) }
    // saving is set before the permission request and is never reset to null, so the permission
    // callback always finds the video tapped last.
    var saving by remember { mutableStateOf<DownloadTaskEntity?>(null) }
    // Keyed on folderId, so a new id reloads the folder, while recomposing with the same id does
    // not call loadFolder again.
    LaunchedEffect(folderId) { viewModel.loadFolder(folderId) }
    // Each save builds fresh success and failure callbacks bound to this context.
    val save = { video: DownloadTaskEntity -> viewModel.saveVideo(video, SaveSuccessToast(context), SaveFailureToast(context)) }
    // Below API 29 saving needs the storage permission.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        saving?.let { if (granted) save(it) else SaveFailureToast(context).invoke() }
    }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text(name) }, navigationIcon = {
                IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") }
            })
        }
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            // An empty folder shows a single placeholder row instead of cards.
            if (videos.isEmpty()) item { Text("文件夹为空", color = TextSecondary) }
            // Items are keyed by id, so ids must be distinct within the list or LazyColumn throws.
            // Tapping a card runs the OpenPlayerAction built for that video and navController.
            items(videos, key = { it.id }) { video ->
                Card(
                    Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable(onClick = OpenPlayerAction(video, navController)),
                    colors = CardDefaults.cardColors(containerColor = BgCardLight)
                ) {
                    Column(Modifier.padding(12.dp)) {
                        Text(video.title, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // Shows totalSize when it is non-null and downloadedSize otherwise,
                        // followed by the duration after two spaces when there is one.
                        Text(formatSize(video.totalSize ?: video.downloadedSize) + (video.duration?.let { "  $it" } ?: ""), color = TextSecondary, fontSize = 12.sp)
                        Row {
                            // On API 29 (Q) and above the save starts at once. Below that, the
                            // tapped video waits in saving until the permission result arrives,
                            // and a denial shows the failure toast instead.
                            TextButton(onClick = {
                                saving = video
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) save(video)
                                else permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            }) { Text("保存到相册") }
                            // These buttons only set state; the dialogs at the end of the screen
                            // act on it.
                            TextButton(onClick = { moving = video }) { Text("移动到文件夹") }
                            TextButton(onClick = { deleting = video }) { Text("删除", color = Primary) }
                        }
                    }
                }
            }
        }
    }

    // The current folder is left out of the choices, so a video cannot be moved to the folder it
    // is already in. Picking the uncategorised entry passes null as the folder id.
    moving?.let { video ->
        FolderPickerDialog(
            folders = folders.filter { it.id != folderId },
            onPick = { viewModel.moveToFolder(video, it?.id); moving = null },
            onDismiss = { moving = null }
        )
    }
    // The video is deleted only on confirm. Cancelling or tapping outside the dialog just clears
    // deleting.
    deleting?.let { video ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            title = { Text("删除视频") },
            text = { Text("确定删除「${video.title}」吗？") },
            confirmButton = {
                TextButton(onClick = { viewModel.deleteVideo(video); deleting = null }) { Text("确认删除") }
            },
            dismissButton = { TextButton(onClick = { deleting = null }) { Text("取消") } }
        )
    }
}
