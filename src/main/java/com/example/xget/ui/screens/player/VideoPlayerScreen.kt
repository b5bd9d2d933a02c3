package com.example.xget.ui.screens.player

import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController

@Composable
fun VideoPlayerScreen(videoPath: String, navController: NavController, viewModel: VideoPlayerViewModel = hiltViewModel()) {
}
