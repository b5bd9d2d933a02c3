package com.example.xget.ui.navigation

sealed class Screen(val route: String) {
    object Home : Screen("home")
    object Downloads : Screen("downloads")
    object Profile : Screen("profile")
    object Payment : Screen("payment")

    object FolderDetail : Screen("folder/{folderId}") {
        fun createRoute(folderId: String) = "folder/$folderId"
    }

    /** The player, reached by the URL-encoded path of a downloaded file. */
    object Player : Screen("player/{videoPath}") {
        fun createRoute(encodedPath: String) = "player/$encodedPath"
    }

    companion object {
        /** The same destination as [Player]. */
        val VideoPlayer get() = Player
    }
}
