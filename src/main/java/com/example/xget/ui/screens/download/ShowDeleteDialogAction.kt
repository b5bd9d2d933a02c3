/*
 * Opens the single-task delete dialog by setting its visibility flag; nothing is deleted until it
 * is confirmed.
 */
package com.example.xget.ui.screens.download

import androidx.compose.runtime.MutableState

internal class ShowDeleteDialogAction(
    private val showDeleteDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteDialog.value = true
    }
}
