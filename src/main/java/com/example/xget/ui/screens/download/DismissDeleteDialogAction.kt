/*
 * Dismiss handler for the single-task delete dialog: clears its visibility flag and leaves the
 * task untouched.
 */
package com.example.xget.ui.screens.download

import androidx.compose.runtime.MutableState

internal class DismissDeleteDialogAction(
    private val showDeleteDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteDialog.value = false
    }
}
