package com.example.xget.ui.screens.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.example.xget.ui.theme.Primary

@Composable
fun HomeScreen(navController: NavController, viewModel: HomeViewModel = hiltViewModel()) {
    val uiState = viewModel.uiState.collectAsState()
    val link = remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Text("视频下载", style = MaterialTheme.typography.titleLarge)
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
        when (val state = uiState.value) {
            is HomeUiState.Error -> Text(state.message, color = Primary)
            is HomeUiState.Success -> state.videoInfo.resolutions.forEach { Text(it.label) }
            else -> {}
        }
    }
}
