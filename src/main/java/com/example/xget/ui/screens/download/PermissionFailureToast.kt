/*
 * Shows a short toast with a fixed failure message; its text and behavior match SaveFailureToast.
 */
package com.example.xget.ui.screens.download

import android.content.Context
import android.widget.Toast

internal class PermissionFailureToast(
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show()
    }
}
