/*
 * Opens the player for a task's saved file by navigating to the player route, with the file path
 * encoded so it fits into the route.
 */
package com.example.xget.ui.screens.download

import androidx.navigation.NavController
import com.example.xget.data.local.DownloadTaskEntity
import com.example.xget.ui.navigation.Screen
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

internal class OpenPlayerAction(
    private val task: DownloadTaskEntity,
    private val navController: NavController
) : () -> Unit {
    override fun invoke() {
        // Only tasks with status 3 are opened in the player
        if (task.status == 3) {
            // URLEncoder turns "/" into %2F and a space into "+", so "/a b/v.mp4" becomes
            // "%2Fa+b%2Fv.mp4" and no slash can split the route.
            val encodedPath = URLEncoder.encode(task.savePath, StandardCharsets.UTF_8.toString())
            navController.navigate(Screen.Player.createRoute(encodedPath))
        }
    }
}
