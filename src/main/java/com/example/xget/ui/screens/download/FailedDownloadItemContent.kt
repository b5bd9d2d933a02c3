package com.example.xget.ui.screens.download

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.example.xget.data.local.DownloadTaskEntity

// Row content for a lazy list: the index selects the task to show
fun FailedDownloadItemContent(items: List<DownloadTaskEntity>, viewModel: DownloadViewModel, navController: NavController): @Composable LazyItemScope.(Int) -> Unit =
    { index ->
        DownloadItem(items[index], viewModel, navController)
    }
