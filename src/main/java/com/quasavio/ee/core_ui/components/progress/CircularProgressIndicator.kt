package com.quasavio.ee.core_ui.components.progress

import androidx.compose.foundation.Canvas
import androidx.compose.material.ProgressIndicatorDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.Dp

import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.theme.zombieGrey100

/**
 * A ring filled clockwise from 12 o'clock by progress (0..1, clamped). Several colours sweep as a
 * gradient along the ring; one colour fills it plainly.
 */
@Composable
fun CircularProgressIndicator(
    progress: Float,
    modifier: Modifier = Modifier,
    colors: List<Color> = listOf(primary),
    trackColor: Color = zombieGrey100,
    strokeWidth: Dp = ProgressIndicatorDefaults.StrokeWidth,
) {
    Canvas(modifier = modifier) {
        val strokePx = strokeWidth.toPx()
        // The stroke is centred on the arc, so the arc is inset by half a stroke to stay inside.
        val diameter = size.minDimension - strokePx
        val topLeft = Offset((size.width - diameter) / 2, (size.height - diameter) / 2)
        val arcSize = Size(diameter, diameter)
        drawArc(trackColor, 0f, 360f, false, topLeft, arcSize, style = Stroke(strokePx))
        val brush = if (colors.size > 1) Brush.sweepGradient(colors, center) else SolidColor(colors.first())
        // Rotated so that angle 0, where the sweep gradient starts too, is at 12 o'clock.
        rotate(-90f) {
            drawArc(
                brush = brush,
                startAngle = 0f,
                sweepAngle = 360f * progress.coerceIn(0f, 1f),
                useCenter = false,
                topLeft = topLeft,
                size = arcSize,
                style = Stroke(strokePx, cap = StrokeCap.Round),
            )
        }
    }
}

@Composable
fun IndeterminateCircularProgressIndicator(
    modifier: Modifier = Modifier,
    color: Color = primary,
    strokeWidth: Dp = ProgressIndicatorDefaults.StrokeWidth,
) {
    androidx.compose.material.CircularProgressIndicator(
        modifier = modifier,
        color = color,
        strokeWidth = strokeWidth,
    )
}
