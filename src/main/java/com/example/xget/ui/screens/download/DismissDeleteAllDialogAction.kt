/*
 * Dismiss handler for the delete-all dialog: clears its visibility flag and deletes nothing.
 */
package com.example.xget.ui.screens.download

import androidx.compose.runtime.MutableState

internal class DismissDeleteAllDialogAction(
    private val showDeleteAllDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteAllDialog.value = false
    }
}
