/*
 * Fixed opaque ARGB colors that screens import directly for accents, secondary text and card
 * backgrounds.
 */
package com.example.xget.ui.theme

import androidx.compose.ui.graphics.Color

val Primary = Color(0xFFE53935)
val PrimaryBlue = Color(0xFF4A90E2)
val TextSecondary = Color(0xFF6B7280)
val BgCardLight = Color(0xFFFFFFFF)
