package com.example.xget.ui.screens.folder

import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController

@Composable
fun FolderDetailScreen(folderId: String, navController: NavController, viewModel: FolderDetailViewModel = hiltViewModel()) {
}
