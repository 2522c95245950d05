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
 * Row states of forms and drafts; dark enough for white text (contrast 4.5 to 1 or more).
 */
val completedGreen = Color(0xFF2E7D32)
val erroredRed = Color(0xFFC62828)
val disabledGray = Color(0xFF616161)
val pendingAmber = Color(0xFF9A6700)
