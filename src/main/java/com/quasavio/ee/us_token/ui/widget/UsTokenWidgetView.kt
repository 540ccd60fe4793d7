/*
 * Draws a round, clickable token badge. A faint token icon sits at the bottom, an animated
 * progress ring lies over it, and a centred column shows the token count between small labels. The
 * ring eases from zero toward the caller's progress once the badge is composed. Every text size
 * comes from the badge diameter, so the whole layout scales with size.
 */
package com.quasavio.ee.us_token.ui.widget

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.components.progress.CircularProgressIndicator
import com.quasavio.ee.core_ui.extensions.getNonScaledSp
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.firaSansFontFamily
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.theme.secondary
import com.quasavio.ee.core_ui.theme.secondary500
import com.quasavio.ee.core_ui.theme.zombieGrey100
import com.quasavio.ee.core_ui.theme.zombieGrey50

@Composable
fun UsTokenWidgetView(
    modifier: Modifier = Modifier,
    tokens: String,
    progress: Float,
    size: Dp = 60.dp,
    strokeWidth: Dp = 6.dp,
    onClick: () -> Unit,
) {
    // Starts at 0 so that on first composition the ring animates up from empty instead of
    // appearing already filled.
    var targetProgress by remember { mutableStateOf(0f) }
    // Eases toward targetProgress over 500 ms, and the ring redraws with this value on each frame.
    val animatedProgress = animateFloatAsState(
        targetValue = targetProgress,
        animationSpec = tween(500)
    ).value
    // Longer token strings get a smaller font
    val divisor: Float = remember(tokens) {
        // With the default 60 dp, "1234" gives 60/3 = 20 and "12345" gives 60/4.2 ≈ 14.3, both
        // before getNonScaledSp.
        if (tokens.length > 4) {
            4.2f
        } else {
            3f
        }

    }

    // Keyed on tokens only. The target is copied from progress on first composition and whenever
    // tokens changes, so a new progress with unchanged tokens does not move the ring.
    LaunchedEffect(tokens) {
        targetProgress = progress
    }

    // The shadow comes before the background so both follow the circle shape, and clickable covers
    // the whole badge.
    Box(
        modifier = modifier
            .size(size)
            .shadow(elevation = 10.dp, shape = CircleShape)
            .background(zombieGrey50, CircleShape)
            .clickable {
                onClick.invoke()
            },
        contentAlignment = Alignment.Center
    ) {
        // Padded by strokeWidth so the icon stays inside the ring rather than under it.
        Icon(
            painter = painterResource(id = com.quasavio.ee.us_token.R.drawable.ic_token_icon_24),
            contentDescription = "us token",
            modifier = Modifier
                .padding(strokeWidth)
                .fillMaxSize(),
            tint = zombieGrey100
        )
        // Drawn after the icon so it sits on top. The transparent track lets the background show
        // through the unfilled part of the circle.
        CircularProgressIndicator(
            progress = animatedProgress,
            modifier = Modifier.fillMaxSize(),
            colors = listOf(
                secondary500,
                secondary
            ),
            trackColor = Color.Transparent,
            strokeWidth = strokeWidth
        )
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,

            ) {
            // The test is strictly greater, so the default 60 dp hides the title and shows only
            // the count and subtitle.
            if (size > 60.dp) {
                // At 90 dp this title moves down 90/15 = 6 dp and uses a 90/10 = 9 font size,
                // which pulls it toward the count.
                Text(
                    text = stringResource(R.string.tokens_widget_title),
                    modifier = Modifier
                        .offset(y = size / 15f),
                    color = primary,
                    fontSize = (size.value / 10f).getNonScaledSp(),
                    fontWeight = FontWeight.Medium,
                    fontFamily = firaSansFontFamily,
                    maxLines = 1
                )
            }
            Text(
                text = tokens,
                color = primary,
                fontSize = (size.value / divisor).getNonScaledSp(),
                fontWeight = FontWeight.Medium,
                fontFamily = firaSansFontFamily,
                maxLines = 1
            )

            // Moves up by size/15, the mirror of the title's offset, so both labels hug the count.
            Text(
                text = stringResource(R.string.tokens_balance_card_subtitle),
                modifier = Modifier
                    .offset(y = -size / 15f),
                color = primary,
                fontSize = (size.value / 10f).getNonScaledSp(),
                fontWeight = FontWeight.Medium,
                fontFamily = firaSansFontFamily,
                maxLines = 1
            )
        }
    }
}

@Preview
@Composable
private fun UsTokenWidgetViewPreview() {
    ForusTheme {
    }
}
