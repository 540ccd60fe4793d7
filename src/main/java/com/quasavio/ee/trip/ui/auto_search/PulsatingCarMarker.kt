/*
 * Draws a map marker: a circle in the theme's secondary colour with a rotated car icon on top,
 * which fades in once and then pulses while it stays in composition. Two effects launched on first
 * composition drive three animated values: the whole box reads the fade-in value, the circle reads
 * the alpha animatable and the icon reads the scale animatable.
 */
package com.quasavio.ee.trip.ui.auto_search

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.quasavio.ee.trip.R
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

val PulsatingCarMarkerSize = 50.dp
private const val ScaleFrom = 1f
/**
 * The pulse moves between these pairs, so the icon grows by 16% while the circle goes from 80% to
 * full opacity.
 */
private const val ScaleTo = 1.16f
private const val AlphaFrom = 0.8f
private const val AlphaTo = 1.0f

private const val IconRotation = -43f

@Composable
fun PulsatingCarMarker(modifier: Modifier) {
    // Set to 1 by the first effect, so the value below runs a default tween from 0 to 1; despite
    // its name, size is used only as the marker's alpha.
    var rootAlphaTarget by remember { mutableStateOf(0f) }
    val size by animateFloatAsState(rootAlphaTarget, animationSpec = tween())
    LaunchedEffect(key1 = Unit) {
        rootAlphaTarget = 1f
    }
    val scaleAnimatable = remember { Animatable(ScaleFrom) }
    val alphaAnimatable = remember { Animatable(AlphaFrom) }
    LaunchedEffect(key1 = Unit) {
        delay(500)
        // coroutineScope returns only after both launched animations finish, so scale and alpha
        // move together and the next delay waits for both.
        coroutineScope {
            launch { scaleAnimatable.animateTo(ScaleTo, tween(500)) }
            launch { alphaAnimatable.animateTo(AlphaTo, tween(500)) }
        }
        delay(200)
        // Runs until the effect is cancelled when the marker leaves composition; one cycle is
        // shrink 500 ms, wait 800 ms, grow 500 ms, hold 200 ms, which is 2000 ms.
        while (true) {
            coroutineScope {
                launch { scaleAnimatable.animateTo(ScaleFrom, tween(500)) }
                launch { alphaAnimatable.animateTo(AlphaFrom, tween(500)) }
            }
            delay(300)
            delay(500)
            coroutineScope {
                launch { scaleAnimatable.animateTo(ScaleTo, tween(500)) }
                launch { alphaAnimatable.animateTo(AlphaTo, tween(500)) }
            }
            delay(200)
        }
    }
    Box(
        modifier = modifier
            .size(PulsatingCarMarkerSize)
            .alpha(size),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(CircleShape)
                .alpha(alphaAnimatable.value)
                .background(MaterialTheme.colors.secondary)
        )
        // With ContentScale.None, only the scale modifier changes the car's drawn size.
        Image(
            painter = painterResource(id = R.drawable.ic_autosearch_car_marker),
            contentDescription = null,
            modifier = Modifier
                .rotate(IconRotation)
                .scale(scaleAnimatable.value),
            alignment = Alignment.Center,
            contentScale = ContentScale.None,
        )
    }
}
