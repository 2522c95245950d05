/*
 * Supplies one concrete theme: Material palettes, typography and shapes for building a Material
 * theme, plus extra colors, text styles, shapes and sizes for individual controls. Every member is
 * a custom getter, so nothing is cached, and each read of a palette, typography, style or shape
 * builds a new instance. Several values repeat across members, such as 18sp in the Material text
 * styles and the text field style, so changing one member leaves the others as they are.
 */
package net.torlania.sitelineapp.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Colors
import androidx.compose.material.Shapes
import androidx.compose.material.Typography
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object DefaultTheme : ThemeInterface {
    /**
     * Only primary, primaryVariant and secondary are set; every other slot, such as background or
     * error, keeps the value that lightColors() defaults to.
     */
    override val lightColors: Colors
        get() =
            lightColors(
                primary = purple500,
                primaryVariant = purple700,
                secondary = teal200
            )

    /**
     * Primary is white, so text drawn in onPrimary over a primary fill is black.
     */
    override val darkColors: Colors
        get() =
            darkColors(
                primary = Color.White,
                onPrimary = Color.Black,
                primaryVariant = Color.Gray,
                secondary = Color.Gray,
                onSecondary = Color.DarkGray,
                onBackground = Color.White,
                background = Color.Black,
                surface = Color.Black,
                onSurface = Color.DarkGray
            )

    /**
     * Five slots share W400 at 18sp; slots not passed, such as h1 or caption, keep the Typography
     * constructor defaults.
     */
    override val typography: Typography
        get() = Typography(
            body1 = TextStyle(
                fontFamily = FontFamily.Default,
                fontWeight = FontWeight.W400,
                fontSize = 18.sp
            ),
            body2 = TextStyle(
                fontFamily = FontFamily.Default,
                fontWeight = FontWeight.W400,
                fontSize = 18.sp
            ),
            button = TextStyle(
                // used by buttons
                fontFamily = FontFamily.Default,
                fontWeight = FontWeight.W400,
                fontSize = 18.sp
            ),
            // TODO Other values
            subtitle1 = TextStyle(
                fontFamily = FontFamily.Default,
                fontWeight = FontWeight.W400,
                fontSize = 18.sp
            ),
            subtitle2 = TextStyle(
                fontFamily = FontFamily.Default,
                fontWeight = FontWeight.W400,
                fontSize = 18.sp
            ),
        )

    /**
     * All three size classes share 4dp corners, unlike buttonShape and textFieldShape, which round
     * by percent.
     */
    override val shapes: Shapes
        get() = Shapes(
            // controls default corner radius
            small = RoundedCornerShape(4.dp),
            medium = RoundedCornerShape(4.dp),
            large = RoundedCornerShape(4.dp)
        )

    override val buttonColor: Color
        get() = TODO("Not yet implemented")

    override val separatorColor: Color
        get() = TODO("Not yet implemented")

    override val selectionColor: Color
        get() = TODO("Not yet implemented")

    override val labelBackgroundColor: Color
        get() = TODO("Not yet implemented")

    override val labelTextColor: Color
        get() = TODO("Not yet implemented")

    /**
     * Integer components are on a 0 to 255 scale with full alpha, giving an opaque dark gray.
     */
    override val textFieldBackgroundColor: Color
        get() = Color(48, 48, 48)

    override val textFieldTextColor: Color
        get() = TODO("Not yet implemented")

    override val placeholderTextColor: Color
        get() = Color.Gray

    override val tintColor: Color
        get() = Color.White

    /**
     * Separate from typography: text drawn with this style is 20sp, while Material body1 above is
     * 18sp.
     */
    override val bodyTextStyle: TextStyle
        get() = TextStyle(
            fontFamily = FontFamily.Default,
            fontWeight = FontWeight.W400,
            fontSize = 20.sp
        )

    override val largeTextStyle: TextStyle
        get() = TextStyle(
            fontFamily = FontFamily.Default,
            fontWeight = FontWeight.W400,
            fontSize = 22.sp
        )

    /**
     * Heavier and smaller than body text: W600 at 16sp against W400 at 20sp.
     */
    override val labelTextStyle: TextStyle
        get() = TextStyle(
            fontFamily = FontFamily.Default,
            fontWeight = FontWeight.W600,
            fontSize = 16.sp
        )

    override val textFieldTextStyle: TextStyle
        get() = TextStyle(
            fontFamily = FontFamily.Default,
            fontWeight = FontWeight.W400,
            fontSize = 18.sp
        )

    /**
     * The Int overload rounds by percent of the shorter side, so a button that is 50dp tall and
     * wider than that gets 5dp corners, and the radius grows with its size.
     */
    override val buttonShape: Shape
        get() = RoundedCornerShape(10)

    override val buttonBorderStroke: BorderStroke
        get() = BorderStroke(1.dp, Color.Gray)

    override val textFieldShape: Shape
        get() = RoundedCornerShape(10)

    /**
     * Fixed sizes in density-independent pixels, so unlike sp text sizes they do not follow the
     * user's font scale.
     */
    override val rowHeight: Dp
        get() = 60.dp

    override val itemSpacing: Dp
        get() = 16.dp
}
