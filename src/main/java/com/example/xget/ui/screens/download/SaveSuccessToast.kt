/*
 * Success callback that SaveVideoAction passes to saveVideo; it shows a short toast with a fixed
 * message.
 */
package com.example.xget.ui.screens.download

import android.content.Context
import android.widget.Toast

internal class SaveSuccessToast(
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show()
    }
}
