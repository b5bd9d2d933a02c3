/*
 * Draws an 18 dp status icon in the primary blue: a spinner while the home state is loading,
 * otherwise a forward arrow.
 */
package com.example.xget.ui.screens.home

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.xget.ui.theme.PrimaryBlue

@Composable
internal fun ResolveStatusIcon(uiState: State<HomeUiState>) {
    // Reading the state's value here makes the icon recompose when the state changes.
    if (uiState.value is HomeUiState.Loading) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = PrimaryBlue,
            strokeWidth = 2.dp
        )
        // Returning early stops the arrow from being drawn beside the spinner.
        return
    }
    // The string is the arrow's content description for accessibility services.
    Icon(
        Icons.AutoMirrored.Filled.ArrowForward,
        "解析",
        Modifier.size(18.dp),
        PrimaryBlue
    )
}
