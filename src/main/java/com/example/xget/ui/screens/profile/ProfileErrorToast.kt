/*
 * Shows a string state's current text as a short Android toast.
 */
package com.example.xget.ui.screens.profile

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.State

internal suspend fun showProfileErrorToast(
    context: Context,
    errorMessage: State<String>,
) {
    // Read once, so later changes to the state don't alter the toast.
    val error = errorMessage.value
    Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
}
