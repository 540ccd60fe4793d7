/*
 * Draws a horizontal row of round indicator dots and highlights the one whose position equals
 * selectedIndex. Bullets loops count times and gives each Bullet a size, a color and a click
 * callback that reports that dot's index back to the caller. Selection lives only in the caller,
 * so the highlight moves only when the caller passes a new selectedIndex.
 */
package com.quasavio.ee.core_ui.components.bullets

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.theme.zombieGreyA100

@Composable
fun Bullets(
    modifier: Modifier = Modifier,
    count: Int,
    selectedIndex: Int,
    bulletSize: Dp = 12.dp,
    spacing: Dp = 12.dp,
    selectedColor: Color = primary,
    unselectedColor: Color = zombieGreyA100,
    onClick: (Int) -> Unit = {}
) {
    // spacedBy puts the gap only between dots, so with the defaults and count 3 the width is 3*12
    // + 2*12 = 60dp.
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(spacing)
    ) {
        // A count of zero or less draws nothing. A selectedIndex outside 0 until count leaves
        // every dot unselected.
        repeat(count) { index ->
            Bullet(
                size = bulletSize,
                backgroundColor = if (index == selectedIndex) selectedColor else unselectedColor,
                onClick = { onClick(index) }
            )
        }
    }
}

@Composable
fun Bullet(
    size: Dp,
    backgroundColor: Color,
    onClick: () -> Unit
) {
    // Because clip comes before clickable and background, the touch ripple and the fill are both
    // drawn inside the circle.
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .clickable(onClick = onClick)
            .background(
                color = backgroundColor
            )
    )
}

@Preview
@Composable
private fun BulletsPreview() {
    ForusTheme {
        Bullets(
            modifier = Modifier,
            count = 3,
            selectedIndex = 0,
            onClick = {},
        )
    }
}

@Preview
@Composable
private fun BulletsPreviewLight() {
    // Shows the dots at 6dp and 4dp apart, with unselected dots in white at 60% alpha.
    ForusTheme {
        Bullets(
            modifier = Modifier,
            count = 3,
            selectedIndex = 0,
            bulletSize = 6.dp,
            spacing = 4.dp,
            selectedColor = Color.White,
            unselectedColor = Color.White.copy(alpha = 0.6f),
            onClick = {},
        )
    }
}
