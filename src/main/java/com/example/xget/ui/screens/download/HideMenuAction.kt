/*
 * Closes the menu by setting its shared visibility flag to false; the class is private to this
 * file.
 */
package com.example.xget.ui.screens.download

import androidx.compose.runtime.MutableState

private class HideMenuAction(
    private val showMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
    }
}
