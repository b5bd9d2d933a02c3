/*
 * With no radius or centre given, drawCircle fills the largest circle centred in the canvas, so
 * the modifier's size decides how big it is.
 */
package com.example.xget.ui.screens.profile

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** Placeholder art: a plain solid circle in the sign-in blue. */
@Composable
fun GoogleLogo(modifier: Modifier) {
    Canvas(modifier) { drawCircle(Color(0xFF4285F4)) }
}
