package net.torlania.sitelineapp.theme

import androidx.compose.ui.graphics.Color

/**
 * Hex literals are ARGB, so the leading FF makes each color fully opaque.
 */
val purple200 = Color(0xFFBB86FC)
val purple500 = Color(0xFF6200EE)
val purple700 = Color(0xFF3700B3)
val teal200 = Color(0xFF03DAC5)

/**
 * Row states of forms and drafts; light enough for the theme's dark gray text.
 */
val completedGreen = Color(0xFFA5D6A7)
val erroredRed = Color(0xFFEF9A9A)
val disabledGray = Color(0xFF9E9E9E)
val pendingAmber = Color(0xFFFFE082)
