/*
 * Draws a divider line along the bottom of a DrawScope, inset by start and end offsets; all sizes
 * are given in Dp and converted to pixels.
 */
package com.quasavio.ee.core_ui.divider

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.theme.zombieGrey500

fun DrawScope.drawBottomDivider(
    color: Color = zombieGrey500,
    startOffset: Dp = 0.dp,
    endOffset: Dp = 0.dp,
    strokeWidth: Dp = 1.dp,
) = with(this) {
    val strokeWidthPx = strokeWidth.toPx()
    // The line's y sits one stroke width above the bottom edge, so 1 dp at density 2 gives y =
    // height - 2.
    drawLine(
        color = color,
        start = Offset(startOffset.toPx(), size.height - strokeWidthPx),
        end = Offset(size.width - endOffset.toPx(), size.height - strokeWidthPx),
        strokeWidth = strokeWidthPx
    )
}
