/*
 * Closes the logout dialog by clearing its shared flag, without signing out.
 */
package com.example.xget.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class LogoutDismissAction(
    private val showLogoutDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showLogoutDialog.value = false
    }
}
