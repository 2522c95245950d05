package net.torlania.sitelineapp.composables.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import net.torlania.sitelineapp.theme.Theme

/**
 * A single clickable row with optional leading and trailing content.
 * Can be embedded in LazyColumns.
 *
 * @param leadingComposable Composable item to place to the left of the text in the row
 * @param trailingComposable Composable item to place to the right of the text in the row
 * @param title text to display in the row
 * @param backgroundColor background color for the row; not passed on to the row
 * @param titleTextStyle the text style of the title in the row
 * @param subtitle optional text displayed below the title
 * @param subtitleTextStyle the text style of the subtitle in the row
 * @param onClick Code to do if the user taps the row.
 */
@Composable
fun MobLazyColumnItem(
    leadingComposable: @Composable (() -> Unit)? = null,
    trailingComposable: @Composable (() -> Unit)? = null,
    title: String,
    backgroundColor: Color = Color.Black,
    titleTextStyle: TextStyle = Theme.active.bodyTextStyle,
    subtitle: String? = null,
    subtitleTextStyle: TextStyle = Theme.active.labelTextStyle,
    onClick: () -> Unit,
) = MobLazyColumnItemGuts(
    leadingComposable = leadingComposable,
    trailingComposable = trailingComposable,
    title = title,
    titleTextStyle = titleTextStyle,
    subtitle = subtitle,
    subtitleTextStyle = subtitleTextStyle,
    onClick = { onClick() }
)

/**
 * A single clickable row with a leading drawable resource thumbnail and an optional trailing one.
 * Can be embedded in LazyColumns.
 *
 * @param leadingThumbnailResource drawable resource shown to the left of the text, tinted with the theme's tint color
 * @param trailingThumbnailResource optional drawable resource shown to the right of the text
 * @param title text to display in the row
 * @param backgroundColor background color for the row; not passed on to the row
 * @param titleTextStyle the text style of the title in the row
 * @param subtitle optional text displayed below the title
 * @param subtitleTextStyle the text style of the subtitle in the row
 * @param onClick Code to do if the user taps the row.
 */
@Composable
fun MobLazyColumnItem(
    leadingThumbnailResource: Int,
    trailingThumbnailResource: Int? = null,
    title: String,
    backgroundColor: Color = Color.Black,
    titleTextStyle: TextStyle = Theme.active.bodyTextStyle,
    subtitle: String? = null,
    subtitleTextStyle: TextStyle = Theme.active.labelTextStyle,
    onClick: () -> Unit,
) = MobLazyColumnItemGuts(
    leadingComposable = {
        Image(
            painter = painterResource(id = leadingThumbnailResource),
            contentDescription = null,
            modifier = Modifier
                .size(60.dp),
            colorFilter = ColorFilter.tint(Theme.active.tintColor)
        )
    },
    trailingComposable = trailingThumbnailResource?.let {
        {
            // Trailing thumbnails are 30.dp, half the 60.dp leading size, and take the same theme
            // tint, so the drawable's own colours are replaced.
            Image(
                painter = painterResource(id = it),
                contentDescription = null,
                modifier = Modifier
                    .size(30.dp),
                colorFilter = ColorFilter.tint(Theme.active.tintColor)
            )
        }
    },
    title = title,
    titleTextStyle = titleTextStyle,
    subtitle = subtitle,
    subtitleTextStyle = subtitleTextStyle,
    onClick = { onClick() }
)

/**
 * A single clickable row with a leading vector thumbnail and an optional trailing one.
 * Can be embedded in LazyColumns.
 *
 * @param leadingThumbnailVector vector shown to the left of the text, tinted with the theme's tint color
 * @param trailingThumbnailVector optional vector shown to the right of the text
 * @param title text to display in the row
 * @param backgroundColor background color for the row; not passed on to the row
 * @param titleTextStyle the text style of the title in the row
 * @param subtitle optional text displayed below the title
 * @param subtitleTextStyle the text style of the subtitle in the row
 * @param onClick Code to do if the user taps the row.
 */
@Composable
fun MobLazyColumnItem(
    leadingThumbnailVector: ImageVector,
    trailingThumbnailVector: ImageVector? = null,
    title: String,
    backgroundColor: Color = Color.Black,
    titleTextStyle: TextStyle = Theme.active.bodyTextStyle,
    subtitle: String? = null,
    subtitleTextStyle: TextStyle = Theme.active.labelTextStyle,
    onClick: () -> Unit,
) = MobLazyColumnItemGuts(
    leadingComposable = {
        Image(
            imageVector = leadingThumbnailVector,
            contentDescription = null,
            modifier = Modifier
                .size(60.dp),
            colorFilter = ColorFilter.tint(Theme.active.tintColor)
        )
    },
    trailingComposable = trailingThumbnailVector?.let {
        {
            // This lambda is only built when a trailing vector is given; with null, no trailing
            // slot is shown at all.
            Image(
                imageVector = it,
                contentDescription = null,
                modifier = Modifier
                    .size(30.dp),
                colorFilter = ColorFilter.tint(Theme.active.tintColor)
            )
        }
    },
    title = title,
    titleTextStyle = titleTextStyle,
    subtitle = subtitle,
    subtitleTextStyle = subtitleTextStyle,
    onClick = { onClick() }
)

/**
 * Shared row layout used by the MobLazyColumnItem overloads.
 *
 * @param leadingComposable Composable item to place to the left of the text in the row
 * @param trailingComposable Composable item to place to the right of the text in the row
 * @param title text to display in the row
 * @param backgroundColor background color for the row; not applied to the layout
 * @param titleTextStyle the text style of the title in the row
 * @param subtitle optional text displayed below the title
 * @param subtitleTextStyle the text style of the subtitle in the row
 * @param onClick Code to do if the user taps the row.
 */
@Composable
fun MobLazyColumnItemGuts(
    leadingComposable: @Composable (() -> Unit)? = null,
    trailingComposable: @Composable (() -> Unit)? = null,
    title: String,
    backgroundColor: Color = Color.Black,
    titleTextStyle: TextStyle = Theme.active.bodyTextStyle,
    subtitle: String? = null,
    subtitleTextStyle: TextStyle = Theme.active.labelTextStyle,
    onClick: () -> Unit,
) {
    // Height and spacing are read from Theme.active on each composition, so every row follows the
    // current theme.
    val rowHeight = Theme.active.rowHeight
    val itemSpacing = Theme.active.itemSpacing

    // clickable comes before padding, so the whole row, including its horizontal itemSpacing
    // padding, responds to taps.
    Row(
        modifier = Modifier
            .clickable(onClick = onClick)
            .fillMaxWidth()
            .height(rowHeight)
            .padding(
                PaddingValues(
                    top = 0.dp,
                    bottom = 0.dp,
                    start = itemSpacing,
                    end = itemSpacing
                )
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // When null, nothing is drawn here, and the spacer below still keeps the text offset.
        leadingComposable?.let {
            it()
        }

        // This gap is always added, even with no leading item, so text in a row without a leading
        // item is indented by an extra itemSpacing beyond the row padding.
        Spacer(Modifier.size(itemSpacing))

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // softWrap off with maxLines 1 keeps every title on one line so it fits inside the
            // fixed rowHeight; long titles are cut with an ellipsis rather than wrapping and being
            // clipped.
            Text(
                text = title,
                style = titleTextStyle,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
            // With no subtitle the column holds only the title, and it is centred vertically by
            // the row rather than sitting at the top.
            subtitle?.let {
                Text(
                    text = it,
                    style = subtitleTextStyle,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1
                )
            }
        }

        // The title column has no weight, so this fillMaxWidth column takes whatever width the
        // title leaves, and End alignment pushes the trailing item to the row's right edge; the
        // extra 10.dp end padding adds to the row's own itemSpacing padding.
        trailingComposable?.let {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(PaddingValues(end = 10.dp)),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.End,
            ) {
                // The trailing item is drawn inside its own column, so its vertical centring comes
                // from this column's Center arrangement, not from the row alignment.
                it()
            }
        }
    }
}
