/*
 * A zero-argument callback that returns immediately and has no effect when called.
 */
package com.example.xget.ui.screens.player

private class NoOpLambda : () -> Unit {
    override fun invoke() {
        return
    }
}
