package com.example.xget.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.example.xget.ui.navigation.Screen
import com.example.xget.ui.screens.download.DownloadScreen
import com.example.xget.ui.screens.folder.FolderDetailScreen
import com.example.xget.ui.screens.home.HomeScreen
import com.example.xget.ui.screens.payment.PaymentScreen
import com.example.xget.ui.screens.payment.PaymentViewModel
import com.example.xget.ui.screens.player.VideoPlayerScreen
import com.example.xget.ui.screens.profile.ProfileScreen
import java.net.URLDecoder

private class TopLevel(val screen: Screen, val label: String, val icon: ImageVector)

private val topLevels = listOf(
    TopLevel(Screen.Home, "首页", Icons.Default.Home),
    TopLevel(Screen.Downloads, "下载", Icons.Default.Download),
    TopLevel(Screen.Profile, "我的", Icons.Default.Person)
)

@Composable
fun XgetApp() {
    val navController = rememberNavController()
    // Activity-wide, so that a payment result reaches it from any screen.
    val paymentViewModel: PaymentViewModel = hiltViewModel()
    val backStack by navController.currentBackStackEntryAsState()
    val route = backStack?.destination?.route
    Scaffold(
        bottomBar = {
            if (topLevels.any { it.screen.route == route }) {
                NavigationBar {
                    topLevels.forEach { item ->
                        NavigationBarItem(
                            selected = route == item.screen.route,
                            onClick = {
                                navController.navigate(item.screen.route) {
                                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            },
                            icon = { Icon(item.icon, contentDescription = null) },
                            label = { Text(item.label) }
                        )
                    }
                }
            }
        }
    ) { padding ->
        NavHost(navController, startDestination = Screen.Home.route, modifier = Modifier.padding(padding)) {
            composable(Screen.Home.route) { HomeScreen(navController) }
            composable(Screen.Downloads.route) { DownloadScreen(navController) }
            composable(Screen.Profile.route) { ProfileScreen(navController) }
            composable(Screen.Payment.route) { PaymentScreen(navController, paymentViewModel) }
            composable(Screen.FolderDetail.route) { entry ->
                FolderDetailScreen(entry.arguments?.getString("folderId").orEmpty(), navController)
            }
            composable(Screen.Player.route) { entry ->
                VideoPlayerScreen(URLDecoder.decode(entry.arguments?.getString("videoPath").orEmpty(), "UTF-8"), navController)
            }
        }
    }
}
