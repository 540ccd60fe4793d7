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
  internal val lambda1: @Composable () -> Unit = {
    VerticalListCell(
      sectionTitle = "Section title",
      onClick = {},
    )
  }

  internal val lambda2: @Composable () -> Unit = {
    VerticalListCellExtraSmall(
      sectionTitle = "Account info",
      onClick = {},
    )
  }

  internal val lambda3: @Composable () -> Unit = {
    Column(
      modifier = Modifier.background(Color.White).padding(16.dp),
      verticalArrangement = Arrangement.spacedBy(16.dp),
      horizontalAlignment = Alignment.Start,
    ) {
      // Rows 0 and 1 drop horizontal padding and have no icons. Rows 2 and 3 keep the padding and
      // show the mobile and chevron icons. Rows 0 and 2 draw a divider, so each pair shows both
      // divider states.
      repeat(4) {
        VerticalListCellExtraSmall(modifier = Modifier.fillMaxWidth(),sectionTitle = "Section title",leadingIconPainter = if (it >= 2 && it < 4) R.drawable.ic_mobile_24 else null,trailingIconPainter = if (it >= 2 && it < 4) R.drawable.ic_chevron_left_24 else null,includeDivider = it % 2 == 0,excludeHorizontalPadding = it >= 0 && it < 2,onClick = {})
      }
      // Toggle variant, fixed on so the checked state is what this preview shows.
      VerticalListCellExtraSmall(sectionTitle = "Push notifications",leadingIconPainter = R.drawable.ic_mobile_24,checked = true,onCheckedChange = {})
    }
  }
}
