package com.example.xget.ui.screens.profile

/**
 * One shared no-op callback, so every use passes the same reference.
 */
internal object ProfileScreenEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
