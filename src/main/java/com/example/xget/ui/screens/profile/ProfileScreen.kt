/*
 * Shows the profile page: an account card whose click action can open the unbind dialog, the user
 * or device ID with a copy button, and an entry to the payment screen. While shown, it forces
 * light status-bar icons, restores them on exit and sets them again on every resume. Sign-in
 * errors from the view model appear as a toast and are then cleared. Unbinding goes through a
 * confirm dialog whose flag the card and the dialog buttons share.
 */
package com.example.xget.ui.screens.profile

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import com.example.xget.ui.navigation.Screen
import com.example.xget.ui.theme.TextSecondary

/** The profile destination: Google account binding, the user ID and the membership entry. */
@Composable
fun ProfileScreen(navController: NavController, viewModel: ProfileViewModel = hiltViewModel()) {
    val context = LocalContext.current
    val userState = viewModel.currentUser.collectAsState()
    // Read once at first composition; the device id getter is not read again while the screen
    // stays.
    val deviceIdState = remember { mutableStateOf(viewModel.deviceId) }
    val errorMessage = viewModel.errorMessage.collectAsState()
    val showLogoutDialog = remember { mutableStateOf(false) }
    val clipboardManager = LocalClipboardManager.current

    // Light status-bar icons while this screen is shown; the original look comes back on leaving.
    val window = LocalActivity.current?.window
    val view = LocalView.current
    // With no activity window, the status-bar handling is skipped entirely.
    if (window != null) {
        // Remembered per window, so both effects below share one controller.
        val insetsController = remember(window) { WindowCompat.getInsetsController(window, view) }
        DisposableEffect(insetsController) {
            // The current look is captured before the change and handed to StatusBarRestoreEffect
            // for when the screen leaves.
            val original = insetsController.isAppearanceLightStatusBars
            insetsController.isAppearanceLightStatusBars = true
            StatusBarRestoreEffect(insetsController, original)
        }
        // Back from the sign-in tab, the icons are set light again.
        val lifecycleOwner = LocalLifecycleOwner.current
        DisposableEffect(lifecycleOwner, insetsController) {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) insetsController.isAppearanceLightStatusBars = true
            }
            // The observer is removed through LifecycleObserverRemoval when the effect is disposed
            // or its keys change.
            lifecycleOwner.lifecycle.addObserver(observer)
            LifecycleObserverRemoval(lifecycleOwner, observer)
        }
    }

    // Keyed on the message: clearing it to an empty string reruns the effect, which the check
    // skips, and lets the same message toast again later.
    LaunchedEffect(errorMessage.value) {
        if (errorMessage.value.isNotEmpty()) {
            showProfileErrorToast(context, errorMessage)
            viewModel.clearError()
        }
    }

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("我的", style = MaterialTheme.typography.titleLarge)
        Card(
            onClick = AccountCardClickAction(viewModel, context, userState, showLogoutDialog),
            modifier = Modifier.fillMaxWidth().height(64.dp)
        ) { GoogleAccountRow(userState) }
        Card(Modifier.fillMaxWidth()) {
            Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("用户ID", style = MaterialTheme.typography.titleMedium)
                    // Signed-in users see their id; otherwise the device id is shown with a user_
                    // prefix, so a device id abc reads "user_abc".
                    Text(userState.value?.id ?: "user_${deviceIdState.value}", color = TextSecondary, style = MaterialTheme.typography.bodySmall)
                }
                // The copy action receives the same two state holders as the text above.
                TextButton(onClick = CopyIdAction(clipboardManager, context, userState, deviceIdState)) { Text("复制") }
            }
        }
        Card(onClick = { navController.navigate(Screen.Payment.route) }, modifier = Modifier.fillMaxWidth()) {
            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("开通会员", style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.weight(1f))
                // Shown only for a user with an expiry value, printed as given without formatting.
                userState.value?.membershipExpiresAt?.let { Text("会员到期: $it", color = TextSecondary) }
            }
        }
    }

    // This flag is shared with the account card's action and with both dialog buttons.
    if (showLogoutDialog.value) {
        AlertDialog(
            onDismissRequest = LogoutDismissAction(showLogoutDialog),
            title = { Text("解绑账号") },
            text = { Text("解绑后将退出当前谷歌账号，确定解绑吗？") },
            confirmButton = { SignOutButton(viewModel, context, showLogoutDialog) { Text("解绑") } },
            dismissButton = { DismissDialogButton(showLogoutDialog) { Text("取消") } }
        )
    }
}
