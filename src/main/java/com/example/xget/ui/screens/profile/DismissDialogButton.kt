/*
 * Renders a text button whose only effect is clearing the shared dialog flag, closing the dialog
 * without signing out; the caller supplies the label.
 */
package com.example.xget.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun DismissDialogButton(
    showLogoutDialog: MutableState<Boolean>,
    content: @Composable RowScope.() -> Unit
) {
    TextButton(
        onClick = {
            showLogoutDialog.value = false
        },
        content = content
    )
}
