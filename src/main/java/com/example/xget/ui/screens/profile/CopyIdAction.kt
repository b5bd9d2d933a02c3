/*
 * Copies an identifier to the clipboard and confirms it with a short toast.
 */
package com.example.xget.ui.screens.profile

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.State
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

import com.example.xget.data.model.User

internal class CopyIdAction(
    private val clipboardManager: ClipboardManager,
    private val context: Context,
    private val userState: State<User?>,
    private val deviceIdState: State<String>
) : () -> Unit {

    override fun invoke() {
        val user = userState.value
        // A null user, or a null id, falls back to the device ID with a prefix, e.g. device ID
        // abc123 copies as user_abc123.
        val id = user?.id ?: "user_${deviceIdState.value}"
        clipboardManager.setText(AnnotatedString(id))
        Toast.makeText(context, "ID已复制", Toast.LENGTH_SHORT).show()
    }
}
