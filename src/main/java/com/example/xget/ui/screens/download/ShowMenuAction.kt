/*
 * Opens the menu by setting its shared visibility flag to true; the class is private to this file.
 */
package com.example.xget.ui.screens.download

import androidx.compose.runtime.MutableState

private class ShowMenuAction(
    private val showMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMenu.value = true
    }
}
