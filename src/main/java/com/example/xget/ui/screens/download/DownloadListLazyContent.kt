/*
 * Renders the download screen's list body as lazy-list content, in up to four sections in a fixed
 * order: running, paused, failed, completed. Each section is one header item plus one card item
 * per task. An empty list adds neither header nor cards for that section. Every card sends its
 * actions to DownloadViewModel by task id, except restart, which takes the whole task. A click
 * opens the video player only when the task's status is 3. The two MutableState flags belong to
 * the caller, and this class only writes them.
 */
package com.example.xget.ui.screens.download

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.xget.data.local.DownloadTaskEntity
import com.example.xget.ui.navigation.Screen
import com.example.xget.ui.theme.BgCardLight
import com.example.xget.ui.theme.Primary
import com.example.xget.ui.theme.TextSecondary
import java.net.URLEncoder

/**
 * As a Function1<LazyListScope, Unit>, an instance can be passed wherever a LazyListScope.() ->
 * Unit content lambda is expected. The four lists arrive already split, and nothing here filters
 * or reorders them.
 */
internal class DownloadListLazyContent(
    private val running: List<DownloadTaskEntity>,
    private val paused: List<DownloadTaskEntity>,
    private val failed: List<DownloadTaskEntity>,
    private val completed: List<DownloadTaskEntity>,
    private val viewModel: DownloadViewModel,
    private val navController: NavController,
    private val showMenu: MutableState<Boolean>,
    private val showDeleteAllDialog: MutableState<Boolean>
) : Function1<LazyListScope, Unit> {

    /**
     * Invokes the lambda having `LazyListScope` as receiver.
     */
    override fun invoke(scope: LazyListScope) {
        // with(scope) makes item and items resolve against the receiving list scope, so every call
        // below adds entries to that list.
        with(scope) {
            // The header count is the list size, so three running tasks show 3 in the title.
            if (running.isNotEmpty()) {
                item {
                    Text(
                        text = "⬇️ 下载中 (${running.size})",
                        color = Primary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(top = 12.dp, bottom = 8.dp)
                    )
                }
                // Only running cards get onPause, next to resume, delete and restart. Every card's
                // click encodes savePath as UTF-8 with URLEncoder, so reserved characters such as
                // slashes stay inside one route argument. launchSingleTop stops a repeated tap
                // from pushing a second player on top of one already shown.
                items(
                    items = running
                ) { task ->
                    DownloadTaskCard(
                        task = task,
                        onPause = { viewModel.pauseTask(task.id) },
                        onResume = { viewModel.resumeTask(task.id) },
                        onDelete = { viewModel.deleteTask(task.id) },
                        onRestart = { viewModel.restartTask(task) },
                        onClick = { if (task.status == 3) { navController.navigate(Screen.VideoPlayer.createRoute(URLEncoder.encode(task.savePath, "UTF-8"))) { launchSingleTop = true } } }
                    )
                    // The spacer sits inside each task's item, so an 8 dp gap follows every card,
                    // the last one included.
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }
            // The paused header uses TextSecondary, while the other three section headers use
            // Primary.
            if (paused.isNotEmpty()) {
                item {
                    Text(
                        text = "⏸️ 已暂停 (${paused.size})",
                        color = TextSecondary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(top = 12.dp, bottom = 8.dp)
                    )
                }
                // Paused cards get resume, delete and restart but no onPause, and keep the same
                // status-3 click rule.
                items(
                    items = paused
                ) { task ->
                    DownloadTaskCard(
                        task = task,
                        onResume = { viewModel.resumeTask(task.id) },
                        onDelete = { viewModel.deleteTask(task.id) },
                        onRestart = { viewModel.restartTask(task) },
                        onClick = { if (task.status == 3) { navController.navigate(Screen.VideoPlayer.createRoute(URLEncoder.encode(task.savePath, "UTF-8"))) { launchSingleTop = true } } }
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }
            // Failed tasks form their own section after the paused ones.
            if (failed.isNotEmpty()) {
                item {
                    Text(
                        text = "⚠️ 失败 (${failed.size})",
                        color = Primary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(top = 12.dp, bottom = 8.dp)
                    )
                }
                // Failed cards are wired like paused ones: resume, delete, restart and the
                // status-3 click.
                items(
                    items = failed
                ) { task ->
                    DownloadTaskCard(
                        task = task,
                        onResume = { viewModel.resumeTask(task.id) },
                        onDelete = { viewModel.deleteTask(task.id) },
                        onRestart = { viewModel.restartTask(task) },
                        onClick = { if (task.status == 3) { navController.navigate(Screen.VideoPlayer.createRoute(URLEncoder.encode(task.savePath, "UTF-8"))) { launchSingleTop = true } } }
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }
            // Only the completed header is a Row with a menu. SpaceBetween puts the title at the
            // start and the button at the end.
            if (completed.isNotEmpty()) {
                item {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 12.dp, bottom = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Text(
                            text = "✅ 已完成 (${completed.size})",
                            color = Primary,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        Box {
                            // The button only sets the shared flag. DropdownMenu below reads the
                            // same flag, so the change recomposes it as expanded.
                            TextButton(onClick = { showMenu.value = true }) {
                                Text("更多", color = TextSecondary, fontSize = 12.sp)
                            }
                            // Dismissing the menu resets the flag, which closes it.
                            DropdownMenu(
                                expanded = showMenu.value,
                                onDismissRequest = { showMenu.value = false },
                                containerColor = BgCardLight
                            ) {
                                // The item closes the menu first and then sets the delete-all
                                // flag. The confirmation and the deletion happen wherever that
                                // flag is read, not here.
                                DropdownMenuItem(
                                    text = { Text("全部删除", color = Primary) },
                                    onClick = { showMenu.value = false; showDeleteAllDialog.value = true }
                                )
                            }
                        }
                    }
                }
                // Completed cards get only delete, restart and the click, with no pause or resume
                // callback passed.
                items(
                    items = completed
                ) { task ->
                    DownloadTaskCard(
                        task = task,
                        onDelete = { viewModel.deleteTask(task.id) },
                        onRestart = { viewModel.restartTask(task) },
                        onClick = { if (task.status == 3) { navController.navigate(Screen.VideoPlayer.createRoute(URLEncoder.encode(task.savePath, "UTF-8"))) { launchSingleTop = true } } }
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }
        }
    }
}
