/*
 * Declares the values a theme supplies: Material colors, typography and shapes for a Material
 * theme, plus colors, shapes, text styles and sizes for individual controls. Each implementation
 * chooses how a value is produced.
 */
package net.torlania.sitelineapp.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.material.Colors
import androidx.compose.material.Shapes
import androidx.compose.material.Typography
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp

interface ThemeInterface {
    val lightColors: Colors
    /**
     * Both palettes are declared side by side, and choosing between them is left to the caller.
     */
    val darkColors: Colors

    val typography: Typography

    val shapes: Shapes

    val buttonColor: Color

    val buttonShape: Shape
    val buttonBorderStroke: BorderStroke

    val separatorColor: Color

    val selectionColor: Color

    val tintColor: Color

    val labelBackgroundColor: Color

    val labelTextColor: Color

    val textFieldShape: Shape

    val textFieldBackgroundColor: Color

    val textFieldTextColor: Color

    val placeholderTextColor: Color

    val bodyTextStyle: TextStyle

    val largeTextStyle: TextStyle

    val labelTextStyle: TextStyle

    val textFieldTextStyle: TextStyle

    val rowHeight: Dp

    val itemSpacing: Dp
}
