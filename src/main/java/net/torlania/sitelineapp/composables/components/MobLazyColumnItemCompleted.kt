/*
 * Renders a fixed-height clickable card for one list entry, showing a single-line title row above
 * a single-line body row. Both rows take the same optional thumbnail and theme spacing, so the
 * title and body text start at the same horizontal offset. Sizes are fixed constants, and long
 * text is cut off with an ellipsis instead of growing the card.
 */
package net.torlania.sitelineapp.composables.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import net.torlania.sitelineapp.theme.Theme

@Composable
fun MobLazyColumnItemCompleted(
    thumbnail: ImageVector? = null,
    title: String,
    body: String,
    backgroundColor: Color,
    onClick: () -> Unit
) {
    // The top spacer and the two rows add up to 5 + 20 + 30 = 55dp, which fits inside the 60dp
    // card height.
    val titleHeight: Dp = 20.dp
    val bodyHeight: Dp = 30.dp
    val padding: Dp = 5.dp
    val itemSpacing = Theme.active.itemSpacing

    // The 1dp padding comes after clickable, so the touch area covers the whole 60dp card while
    // the content is inset.
    Card(
        Modifier
            .height(60.dp)
            .clickable(onClick = onClick)
            .padding(1.dp),
        RoundedCornerShape(10.dp),
        backgroundColor = backgroundColor,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // In a Column only the height of this square spacer matters, so it pushes both rows
            // 5dp down from the top edge.
            Spacer(modifier = Modifier.size(padding))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(titleHeight),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With no thumbnail only the spacer before the text remains, so the title starts
                // one itemSpacing from the left edge.
                if (thumbnail != null) {
                    Spacer(modifier = Modifier.size(itemSpacing))
                    Image(imageVector = thumbnail, contentDescription = null)
                }
                Spacer(modifier = Modifier.size(itemSpacing))
                Text(
                    text = title,
                    style = Theme.active.labelTextStyle,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(bodyHeight),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Drawing the same thumbnail again keeps the body aligned with the title, and a
                // null contentDescription makes accessibility services skip the image.
                if (thumbnail != null) {
                    Spacer(modifier = Modifier.size(itemSpacing))
                    Image(imageVector = thumbnail, contentDescription = null)
                }
                Spacer(modifier = Modifier.size(itemSpacing))
                // A single line with an ellipsis keeps long body text inside the 30dp row.
                Text(
                    text = body,
                    style = Theme.active.bodyTextStyle,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}
