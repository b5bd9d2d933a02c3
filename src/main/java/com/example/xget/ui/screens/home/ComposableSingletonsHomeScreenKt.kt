package com.example.xget.ui.screens.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Holds one shared instance of each content lambda, so callers get the same object on every
 * recomposition instead of a new allocation.
 */
internal object ComposableSingletonsHomeScreenKt {
    /**
     * A cast written as `as (RowScope, Composer, Int) -> Unit` is checked against the arity of the
     * first function interface the lambda implements and fails; this unchecked cast leaves only the
     * JVM's own check, which the lambda passes.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.asFunction(): T = this as T

    /**
     * The arguments are a fixed integer key for the lambda's group and false, so the instance is
     * not tracked for recomposition.
     */
    internal val lambda_1: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1867115111, false, ComposableSingletonsHomeScreenKt1::invoke).asFunction()

    internal val lambda_2: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-1447101403, false, ComposableSingletonsHomeScreenKt4::invoke).asFunction()

    internal val lambda_3: (Composer, Int) -> Unit = composableLambdaInstance(1101999104, false, ComposableSingletonsHomeScreenKt5::invoke) as (Composer, Int) -> Unit

    internal val lambda_4: (Composer, Int) -> Unit = composableLambdaInstance(-1378500603, false, ComposableSingletonsHomeScreenKt6::invoke) as (Composer, Int) -> Unit

    internal val lambda_5: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-917830360, false, ComposableSingletonsHomeScreenKt7::invoke).asFunction()

    internal val lambda_6: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(62920422, false, ComposableSingletonsHomeScreenKt8::invoke).asFunction()

    /**
     * The ComposableSingletonsHomeScreenKt9 object is called inside a composable lambda here
     * rather than by method reference, and it draws the same warning icon.
     */
    internal val lambda_7: (Composer, Int) -> Unit = composableLambdaInstance(-25838110, false, @Composable { ComposableSingletonsHomeScreenKt9() }) as (Composer, Int) -> Unit

    internal val lambda_8: (Composer, Int) -> Unit = composableLambdaInstance(-1682946367, false, ComposableSingletonsHomeScreenKt10::invoke) as (Composer, Int) -> Unit

    internal val lambda_9: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-14736309, false, ComposableSingletonsHomeScreenKt11::invoke).asFunction()

    internal val lambda_10: (ColumnScope, Composer, Int) -> Unit = composableLambdaInstance(586047451, false, ComposableSingletonsHomeScreenKt2::invoke).asFunction()

    internal val lambda_11: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(216979514, false, ComposableSingletonsHomeScreenKt3::invoke).asFunction()
}
