/*
 * Moves from the menu to the delete-all dialog by clearing the menu flag and then setting the
 * dialog flag; the class is private to this file.
 */
package com.example.xget.ui.screens.download

import androidx.compose.runtime.MutableState

private class ShowDeleteAllFromMenuAction(
    private val showMenu: MutableState<Boolean>,
    private val showDeleteAllDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
        showDeleteAllDialog.value = true
    }
}
