/*
 * Draws a group of circles centered on top of each other, each looping a scale-and-fade pulse.
 * PulsatingCircles places one PulseCircle per entry of config.circles in a centered Box. Each
 * PulseCircle holds two Animatables that a LaunchedEffect drives through the circle's keyframes in
 * parallel, and its Canvas reads both values to size and fade the circle on each frame.
 */
package com.quasavio.ee.core_ui.pulsating_circles

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.keyframes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

@Composable
fun PulsatingCircles(
    modifier: Modifier = Modifier,
    config: Config = Config.DEFAULT,
    color: Color = MaterialTheme.colors.secondary
) {
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        for (c in config.circles)
            // Circles share the center, and later entries in the list are drawn over earlier ones.
            PulseCircle(c, color)
    }
}

@Composable
private fun PulseCircle(
    config: CircleConfig,
    color: Color
) {
    // Both start at the first frame, so an empty frame list fails here; remember has no key, so a
    // later config keeps these initial values.
    val scaleAnimatable = remember { Animatable(config.frames.first().scale) }
    val alphaAnimatable = remember { Animatable(config.frames.first().alpha) }

    // Keyed on Unit, the loop starts once and keeps the config it first captured until the circle
    // leaves composition.
    LaunchedEffect(Unit) {
        // Restart both animations together once each full cycle has finished
        while (true) {
            // coroutineScope suspends until both launched animations finish.
            coroutineScope {
                launch {
                    scaleAnimatable.animateTo(
                        targetValue = config.frames.last().scale,
                        animationSpec = keyframes {
                            // The last frame's ts sets the cycle length, so that frame lands
                            // exactly at the end.
                            durationMillis = config.frames.last().ts
                            for (f in config.frames) {
                                f.scale at f.ts with (LinearEasing)
                            }
                        }
                    )
                }

                launch {
                    alphaAnimatable.animateTo(
                        targetValue = config.frames.last().alpha,
                        animationSpec = keyframes {
                            durationMillis = config.frames.last().ts
                            for (f in config.frames) {
                                f.alpha at f.ts with (LinearEasing)
                            }
                        }
                    )
                }
            }
        }
    }

    Canvas(
        Modifier.size(18.dp)
    ) {
        drawCircle(
            color = color,
            radius = size.minDimension / 2f * scaleAnimatable.value,
            alpha = alphaAnimatable.value
        )
    }
}
