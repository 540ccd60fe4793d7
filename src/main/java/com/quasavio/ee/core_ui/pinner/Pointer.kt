/*
 * Draws a triangular pointer and a matching shadow image. Pointer traces a downward triangle
 * across its whole canvas, from the two top corners to the bottom middle, and fills it with a
 * Paint whose corner path effect rounds each join. PointerShadow shows one of two shadow
 * drawables, chosen by the lifted flag, inside a fixed-size box.
 */
package com.quasavio.ee.core_ui.pinner

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.theme.secondary

@Composable
fun Pointer(
    modifier: Modifier = Modifier,
    width: Dp = 16.dp,
    height: Dp = 10.dp,
    color: Color = secondary,
    cornerRadius: Dp = 2.dp
) {
    Canvas(
        modifier = modifier
            .size(width, height),
    ) {
        // Create a path to draw the pointer shape
        val path = Path().apply {
            // Start at the top-left corner
            moveTo(0f, 0f)
            // Draw to the top-right corner
            lineTo(size.width, 0f)
            // Draw to the bottom-middle point
            lineTo(size.width / 2, size.height)
            // Close the path to create a filled shape
            close()
        }
        // The raw canvas is used because its drawOutline takes a Paint, which is how the path
        // effect reaches the fill.
        val canvas = drawContext.canvas
        // Draw the path (pointer) with rounded corners
        canvas.drawOutline(
            outline = Outline.Generic(path),
            paint = Paint().apply {
                // The right-hand color is the composable's parameter, because parameters take
                // precedence over the Paint receiver's property.
                this.color = color
                // The radius is converted with the draw scope's density, so 2.dp at density 3
                // rounds each corner by 6 pixels.
                this.pathEffect = PathEffect.cornerPathEffect(cornerRadius.toPx())
            }
        )
    }
}

@Composable
fun PointerShadow(lifted: Boolean) {
    // The box stays 16 by 9 dp in both states, so toggling lifted never changes the layout size;
    // the smaller 8 by 3 lifted shadow sits centered inside it.
    Box(
        modifier = Modifier.size(width = 16.dp, height = 9.dp),
        contentAlignment = Alignment.Center
    ) {
        if (lifted) {
            Image(
                painter = painterResource(R.drawable.ic_pin_shadow_lifted),
                contentDescription = null,
                modifier = Modifier.size(width = 8.dp, height = 3.dp),
            )
        } else {
            Image(
                painter = painterResource(R.drawable.ic_pin_shadow_enabled),
                contentDescription = null,
                modifier = Modifier.size(width = 16.dp, height = 9.dp),
            )
        }
    }
}
