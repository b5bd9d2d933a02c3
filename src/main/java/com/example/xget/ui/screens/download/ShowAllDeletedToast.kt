/*
 * Shows a short toast with a fixed message; DeleteAllCompletedAction runs it from the callback of
 * its deletion.
 */
package com.example.xget.ui.screens.download

import android.content.Context
import android.widget.Toast

internal class ShowAllDeletedToast(
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        Toast.makeText(context, "已删除全部已完成视频", Toast.LENGTH_SHORT).show()
    }
}
