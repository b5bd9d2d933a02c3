/*
 * Provides one shared function object that does nothing when called.
 */
package com.example.xget.ui.screens.profile

private object ProfileScreenEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
