/*
 * Handles a tap on the account card as a zero-argument function, choosing between the unbind
 * dialog and the login flow from the current user's email.
 */
package com.example.xget.ui.screens.profile

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.example.xget.data.model.User

internal class AccountCardClickAction(
    private val viewModel: ProfileViewModel,
    private val context: Context,
    private val userState: State<User?>,
    private val showLogoutDialog: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        // A bound account asks about unbinding; otherwise the login flow starts
        if (!userState.value?.email.isNullOrEmpty()) {
            // A null user or an empty email counts as unbound, so only a non-empty email reaches
            // this branch.
            showLogoutDialog.value = true
        } else {
            val loginIntent = viewModel.getLoginIntent()
            context.startActivity(loginIntent)
        }
    }
}
