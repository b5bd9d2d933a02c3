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
    internal val downloadButtonLabel: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1867115111, false, DownloadButtonLabel::invoke).asFunction()

    internal val confirmButtonLabel: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-1447101403, false, ConfirmButtonLabel::invoke).asFunction()

    internal val newFolderDialogTitle: (Composer, Int) -> Unit = composableLambdaInstance(1101999104, false, NewFolderDialogTitle::invoke) as (Composer, Int) -> Unit

    internal val renameFolderDialogTitle: (Composer, Int) -> Unit = composableLambdaInstance(-1378500603, false, RenameFolderDialogTitle::invoke) as (Composer, Int) -> Unit

    internal val orderMembershipButtonLabel: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-917830360, false, OrderMembershipButtonLabel::invoke).asFunction()

    internal val closeLimitDialogButtonLabel: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(62920422, false, CloseLimitDialogButtonLabel::invoke).asFunction()

    /**
     * The LimitDialogWarningIcon object is called inside a composable lambda here
     * rather than by method reference, and it draws the same warning icon.
     */
    internal val limitDialogWarningIcon: (Composer, Int) -> Unit = composableLambdaInstance(-25838110, false, @Composable { LimitDialogWarningIcon() }) as (Composer, Int) -> Unit

    internal val deleteFolderDialogTitle: (Composer, Int) -> Unit = composableLambdaInstance(-1682946367, false, DeleteFolderDialogTitle::invoke) as (Composer, Int) -> Unit

    internal val pasteAndDownloadButtonLabel: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-14736309, false, PasteAndDownloadButtonLabel::invoke).asFunction()

    internal val dailyWelfareDialogText: (ColumnScope, Composer, Int) -> Unit = composableLambdaInstance(586047451, false, DailyWelfareDialogText::invoke).asFunction()

    internal val dismissButtonLabel: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(216979514, false, DismissButtonLabel::invoke).asFunction()
}
