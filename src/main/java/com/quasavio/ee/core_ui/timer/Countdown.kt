/*
 * Animates an integer from durationMs down to zero at a constant rate over durationMs
 * milliseconds, and returns it as State so readers recompose on each frame.
 */
package com.quasavio.ee.core_ui.timer

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
fun animateCountdown(durationMs: Int): State<Int> {
    val startCountdown = remember {
        mutableStateOf(durationMs)
    }

    val countdown = animateIntAsState(
        targetValue = startCountdown.value,
        animationSpec = tween(durationMs, easing = LinearEasing)
    )

    // Runs only on first composition, so later changes to durationMs are ignored. Setting the
    // target to 0 starts the tween. For example, with 3000 the value reads about 1500 after 1.5 s.
    LaunchedEffect(key1 = Unit) {
        startCountdown.value = 0
    }

    return countdown
}
