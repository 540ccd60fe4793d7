/*
 * Draws a shimmering placeholder list of category rows. CategoriesSkeleton stacks count copies of
 * ItemCell in a column. Each cell lays out a circular avatar, a short text bar and a trailing
 * small bar. Each shape is painted grey and then overlaid with shimmerBackground in the same
 * shape.
 */
package com.quasavio.ee.feature.categories.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.theme.zombieGrey100
import com.quasavio.ee.core_ui.util.shimmerBackground

/**
 * The default count of 3 gives three rows; zero or a negative count draws an empty column.
 */
@Composable
fun CategoriesSkeleton(
  count: Int = 3,
) {
  Column(
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    repeat(count) {
      ItemCell()
    }
  }
}

@Composable
private fun ItemCell() {
  Row(
    modifier = Modifier.padding(horizontal = 16.dp, vertical = 7.dp),
    verticalAlignment = Alignment.Companion.CenterVertically,
    horizontalArrangement = Arrangement.Start,
  ) {

    // A 60dp circle, with the background and the shimmer both using CircleShape.
    Box(
      Modifier
        .size(60.dp)
        .background(zombieGrey100, CircleShape)
        .shimmerBackground(shape = CircleShape),
    )

    Spacer(Modifier.width(16.dp))

    Box(
      Modifier
        .size(width = 78.dp, height = 20.dp)
        .background(zombieGrey100, RoundedCornerShape(4.dp))
        .shimmerBackground(shape = RoundedCornerShape(4.dp)),
    )

    // The weighted spacer takes all leftover row width, pushing the last bar to the row's end.
    Spacer(Modifier.weight(1f))

    Box(
      Modifier
        .size(width = 35.dp, height = 20.dp)
        .background(zombieGrey100, RoundedCornerShape(4.dp))
        .shimmerBackground(shape = RoundedCornerShape(4.dp)),
    )
  }
}
