/*
 * Renders the confirm button of the logout dialog; the caller supplies the label.
 */
package com.example.xget.ui.screens.profile

import android.content.Context
import android.widget.Toast

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun SignOutButton(
    viewModel: ProfileViewModel,
    context: Context,
    showLogoutDialog: MutableState<Boolean>,
    content: @Composable RowScope.() -> Unit
) {
    TextButton(
        onClick = {
            viewModel.signOut()
            showLogoutDialog.value = false
            Toast.makeText(context, "已解绑", Toast.LENGTH_SHORT).show()
        },
        content = content
    )
}
