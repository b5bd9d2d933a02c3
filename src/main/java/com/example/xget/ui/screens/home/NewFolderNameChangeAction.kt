/*
 * Copies each edit from the text field into the shared folder-name state, so the field shows what
 * was typed.
 */
package com.example.xget.ui.screens.home

import androidx.compose.runtime.MutableState

internal class NewFolderNameChangeAction(
    private val newFolderName: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        newFolderName.value = it
    }
}
