/*
 * Holds composable lambdas that render sample vertical list cells: one medium cell, one
 * extra-small cell, and a column of extra-small variants. Every lambda passes fixed titles and
 * empty handlers, so the cells display without shared state or working callbacks.
 */
package com.quasavio.ee.core_ui.list

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.R

/**
 * Shared composable lambdas for the vertical list cells.
 */
object ComposableSingletonsVerticalListCell {
  internal val mediumCellSample: @Composable () -> Unit = {
    VerticalListCellMedium(
      title = "Section title",
      onClick = {},
    )
  }

  internal val extraSmallCellSample: @Composable () -> Unit = {
    VerticalListCellExtraSmall(
      title = "Account info",
      onClick = {},
    )
  }

  /**
   * Stacks five extra-small cells, left-aligned on white, with 16dp padding around them and 16dp
   * between them.
   */
  internal val extraSmallCellVariants: @Composable () -> Unit = {
    Column(
      modifier = Modifier.background(Color.White).padding(16.dp),
      verticalArrangement = Arrangement.spacedBy(16.dp),
      horizontalAlignment = Alignment.Start,
    ) {
      // Rows 0 and 1 have no icons. Rows 2 and 3 show the mobile and chevron icons.
      repeat(4) {
        // Only these looped cells fill the width; the last cell keeps its own size.
        VerticalListCellExtraSmall(modifier = Modifier.fillMaxWidth(),title = "Section title",leadingIconId = if (it >= 2 && it < 4) R.drawable.ic_mobile_24 else null,trailingIconId = if (it >= 2 && it < 4) R.drawable.ic_chevron_left_24 else null,onClick = {})
      }
      // The checked state stays true, because the change handler does nothing.
      VerticalListCellExtraSmall(title = "Push notifications",leadingIconId = R.drawable.ic_mobile_24,checked = true,onCheckedChange = {})
    }
  }
}
