/*
 * Shows a token widget that starts large and shrinks to a small badge. A target progress starts at
 * 0 when the state asks for the minimize animation, and is set to 1 after 2.5 seconds. The
 * animated copy of that progress drives size, padding and, optionally, alpha. When the size
 * reaches its end value, the state's onAnimationEnded callback runs.
 */
package com.quasavio.ee.us_token.ui.widget

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import androidx.compose.ui.unit.min

import com.quasavio.ee.shared.us_token.presentation.widget.UsTokenWidgetUiState

import kotlinx.coroutines.delay

@Composable
fun UsTokenWidget(
    state: UsTokenWidgetUiState,
    onClicked: () -> Unit,
    modifier: Modifier = Modifier,
    isTransparentWhenIdle: Boolean = true,
) {
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp.dp
    val screenHeight = configuration.screenHeightDp.dp
    // The shorter screen side is used, so the expanded size fits in either orientation.
    val screenSize = min(screenWidth, screenHeight)

    // Keyed on the flag, so a change to the flag creates a fresh state: 0 (expanded) when
    // minimizing should animate, otherwise 1 (already minimized).
    val animatedProgress = remember(state.shouldAnimateMinimize) {
        mutableStateOf(
            if (state.shouldAnimateMinimize) 0f else 1f
        )
    }
    val idleAnimationProgress = animateFloatAsState(
        targetValue = animatedProgress.value,
        animationSpec = tween()
    )

    // Minimize the widget after a short delay if it starts expanded
    LaunchedEffect(state.shouldAnimateMinimize) {
        // Runs on entry and whenever the flag changes, so a widget that is expanded waits 2.5 s
        // and then minimizes.
        if (animatedProgress.value < 1) {
            delay(2500)
            animatedProgress.value = 1f
        }
    }

    // For a 400 dp shorter side: start is 188 dp, startEnd is 212 dp, startPadding is 106 dp and
    // top padding begins at 159 dp.
    val start = screenSize * 0.47f
    val end = 60.dp
    val startEnd = screenSize - start
    val startPadding = startEnd / 2f
    val endPadding = 10.dp

    val idleWidgetSize = lerp(
        start = start,
        stop = end,
        fraction = idleAnimationProgress.value
    )
    val widgetPaddingStart = lerp(
        start = startPadding,
        stop = endPadding,
        fraction = idleAnimationProgress.value
    )
    val widgetPaddingTop = lerp(
        start = startPadding * 1.5f,
        stop = endPadding,
        fraction = idleAnimationProgress.value
    )

    // lerp returns exactly end at fraction 1, so this is true only once the animation settles.
    // With no minimize animation, it is true on first composition.
    val isIdleAnimationEnd = idleWidgetSize == end

    LaunchedEffect(isIdleAnimationEnd) {
        if (isIdleAnimationEnd) {
            state.onAnimationEnded()
        }
    }

    // Padding order is start, top, end, bottom, so the interpolated startPadding value is applied
    // as the end padding.
    UsTokenWidgetView(
        modifier = modifier
            .padding(endPadding, widgetPaddingTop, widgetPaddingStart, endPadding)
            .then(
                other = when (isTransparentWhenIdle) {
                    true -> {
                        // Opacity falls from 1 to 0 as the widget shrinks, so the minimized widget
                        // is invisible.
                        Modifier.alpha(1 - idleAnimationProgress.value)
                    }
                    else -> {
                        Modifier
                    }
                }
            ),
        tokens = state.usTokenState?.tokensText ?: "",
        progress = state.usTokenState?.progress ?: 0f,
        size = idleWidgetSize,
        strokeWidth = idleWidgetSize / 10f,
        onClick = onClicked,
    )
}
