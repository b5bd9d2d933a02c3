/*
 * Shows a short toast with a fixed success message; its text and behavior match SaveSuccessToast.
 */
package com.example.xget.ui.screens.download

import android.content.Context
import android.widget.Toast

internal class PermissionSuccessToast(
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show()
    }
}
