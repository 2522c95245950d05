/*
 * Draws a full-width, fixed-height header row with the title aligned to its bottom edge, taking
 * sizes and text style from the active theme.
 */
package net.torlania.sitelineapp.composables.components

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.unit.dp
import net.torlania.sitelineapp.theme.Theme

@Composable
fun MobLazyColumnHeader(title: String)
{
  val rowHeight = Theme.active.rowHeight
  val itemSpacing = Theme.active.itemSpacing

  Row(
    modifier = Modifier
      .fillMaxWidth()
      .height(rowHeight)
      .padding(
        PaddingValues(
          start = itemSpacing, top = 0.dp, end = itemSpacing, bottom = 0.dp
        )
      ),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Bottom
  ) {
    // The spacer adds another itemSpacing before the title, so with itemSpacing 8.dp the text
    // starts 16.dp from the row's start.
    Spacer(modifier = Modifier.size(itemSpacing))
    Text(
      text = title, style = Theme.active.labelTextStyle
    )
  }
}
