/*
 * Draws a pin whose parts rise on a spring when lifted is true and settle back when it is false.
 * One Animatable drives three dp offsets, written as state in its per-frame callback, so the
 * stacked children move by different distances.
 */
package com.quasavio.ee.core_ui.pinner

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.theme.Primary
import com.quasavio.ee.core_ui.theme.Secondary
import com.quasavio.ee.core_ui.theme.Secondary500

@Composable
fun BouncyPin(lifted: Boolean = false) {
    val animator = remember {
        // Starting at -1 means the first launch with lifted false still animates from -1 to 0, so
        // the pointer begins at y = -4 - (-9) = 5dp and bounces up to -4dp.
        Animatable(-1f)
    }
    val springFloatSpec = remember {
        // A damping ratio below 1 lets the value overshoot its target before settling, which gives
        // the bounce.
        spring<Float>(dampingRatio = 0.4f, stiffness = 384f)
    }
    var pointerOffset by remember { mutableStateOf(0.dp) }
    var ballOffset by remember { mutableStateOf(0.dp) }
    var eyeOffset by remember { mutableStateOf(0.dp) }

    // Keyed on lifted, so each toggle cancels the running animation and restarts it from the
    // current value.
    LaunchedEffect(key1 = lifted) {
        val to = if (lifted) 1.0f else 0.0f
        animator.animateTo(to, springFloatSpec) {
            // At value 1 the pointer rises 9dp, the ball 17dp and the eye 12dp above their base
            // offsets.
            pointerOffset = 9.dp * value
            ballOffset = 17.dp * value
            eyeOffset = 12.dp * value
        }
    }
    Box(
        modifier = Modifier.size(52.dp, 85.dp),
        contentAlignment = Alignment.BottomCenter
    ) {
        // The Box draws children in order, so the eye, drawn last, sits on top of the ball.
        PointerShadow(lifted = lifted)
        Pointer(
            modifier = Modifier.offset(y = (-4).dp - pointerOffset)
        )
        Ball(
            modifier = Modifier.offset(y = (-18).dp - ballOffset),
            animValue = if (lifted) 1.0f else 0.0f
        )
        Eye(modifier = Modifier.offset(y = (-31).dp - eyeOffset))

    }
}

@Composable
private fun Ball(modifier: Modifier, animValue: Float) {
    // Width is 42dp at rest and 40dp when lifted; animValue comes straight from lifted, so it
    // changes at once rather than following the spring.
    Box(
        modifier = modifier
            .size(40.dp + 2.dp * (1f - animValue), 42.dp)
            .shadow(6.dp, CircleShape, false, Primary, Primary)
            .background(
                Brush.radialGradient(
                    listOf(
                        Secondary500,
                        Secondary
                    )
                ),
                RoundedCornerShape(60.dp)
            )
    )

}

@Composable
private fun Eye(modifier: Modifier) {

    Canvas(modifier = modifier.size(16.dp)) {
        // With no radius given, the circle fills the 16dp canvas.
        drawCircle(color = Primary.copy(alpha = 0.8f))
        drawCircle(color = Color.White, radius = 3.dp.toPx())
    }
}
