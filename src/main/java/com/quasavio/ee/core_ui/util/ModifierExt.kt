/*
 * Compose Modifier extensions that provide a shimmering gradient placeholder background,
 * horizontal mirroring for right-to-left layouts, and a full-width rounded card with an optional
 * click. The shimmer measures its own size after layout and feeds that size back into its
 * animation bounds and gradient width, so its first frames run with a zero width.
 */
package com.quasavio.ee.core_ui.util

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.theme.ZombieGrey100
import com.quasavio.ee.core_ui.theme.ZombieGrey50

fun Modifier.shimmerBackground(
    colors: List<Color> = listOf(
        ZombieGrey100,
        ZombieGrey50,
        ZombieGrey100,
    ),
    shape: Shape = RectangleShape
): Modifier = composed {
    // Stays at zero until onGloballyPositioned reports the measured size. Writing the new size
    // triggers recomposition, so the animation range and gradient width then follow the real
    // bounds.
    var size by remember { mutableStateOf(IntSize.Zero) }
    val transition = rememberInfiniteTransition()
    // Slides the gradient start from minus the width to plus the width every 1.5 s, then restarts.
    // With a width of 300, the band sweeps from -300 to 300, moving across the box from fully left
    // to fully right.
    val xShimmer = transition.animateFloat(
        initialValue = -size.width.toFloat(),
        targetValue = size.width.toFloat(),
        animationSpec = infiniteRepeatable(tween(durationMillis = 1500)),
        label = "shimmerBackground"
    )

    // The gradient spans exactly one width, from xShimmer to xShimmer plus width. Outside that
    // window the edge colours clamp, so the highlight appears only where the middle colour falls
    // inside the box.
    val brush = Brush.linearGradient(
        colors = colors,
        start = Offset(xShimmer.value, 0f),
        end = Offset(xShimmer.value + size.width, 0f)
    )
    then(
        background(brush, shape)
            .onGloballyPositioned {
                size = it.size
            }
    )
}

fun Modifier.mirror(): Modifier = composed {
    val localLayoutDirection = LocalLayoutDirection.current
    // Flips content horizontally only under right-to-left layout direction. In left-to-right
    // layouts the modifier adds nothing.
    if (localLayoutDirection == LayoutDirection.Rtl) {
        scale(scaleX = -1f, scaleY = 1f)
    } else {
        this
    }
}

fun Modifier.blockCard(
    backgroundColor: Color = Color.White,
    paddingStart: Dp = 24.dp,
    paddingTop: Dp = 24.dp,
    paddingEnd: Dp = 24.dp,
    paddingBottom: Dp = 24.dp,
    onClick: (() -> Unit)? = null,
): Modifier {
    // The clickable modifier is applied only when onClick is given, so a card without it gets no
    // ripple and no click semantics.
    val clickableModifier = if (onClick != null) {
        Modifier.clickable(onClick = onClick)
    } else {
        Modifier
    }
    // Order matters here. Clip comes before background and clickable, so both the fill and the
    // ripple follow the 20 dp corners. Padding comes last, so it insets the content while the
    // whole card, padding included, stays clickable.
    return fillMaxWidth()
        .clip(RoundedCornerShape(20.dp))
        .background(backgroundColor)
        .then(clickableModifier)
        .padding(
            start = paddingStart,
            top = paddingTop,
            end = paddingEnd,
            bottom = paddingBottom
        )
}
