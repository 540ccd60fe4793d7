/*
 * Builds the delivery onboarding screen as a Scaffold with a top app bar whose navigation icon
 * calls onNavigateUp, a bottom bar whose continue button calls onNavigateNext, and a body from
 * onboardingContent. IntroItem draws one icon-and-title row that can carry a divider, and a
 * preview shows the whole screen in ForusTheme.
 */
package com.quasavio.ee.delivery.presentation.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.appbar.ForusTopAppBar
import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.divider.drawBottomDivider
import com.quasavio.ee.core_ui.extensions.titleMedium
import com.quasavio.ee.core_ui.theme.ForusTheme

@Composable
fun OnboardingScreen(
    onNavigateUp: () -> Unit,
    onNavigateNext: () -> Unit,
) {
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            ForusTopAppBar(
                backgroundColor = MaterialTheme.colors.surface,
                onNavigationIconClick = onNavigateUp
            )
        },
        bottomBar = {
            BottomBar(
                onContinueClick = onNavigateNext
            )
        },
        containerColor = MaterialTheme.colors.surface
    ) {
        // The lambda's argument is the Scaffold's inner padding, passed on so the body can stay
        // clear of both bars.
        onboardingContent(it)
    }
}

@Composable
fun IntroItem(
    modifier: Modifier,
    icon: Painter,
    title: String,
    drawDivider: Boolean
) {
    // The divider starts at 52.dp: 10.dp row padding plus the 32.dp icon plus 10.dp spacing, so it
    // lines up with the title text instead of the row edge.
    val drawDividerModifier = if (drawDivider) {
        Modifier.drawBehind {
            drawBottomDivider(startOffset = 52.dp)
        }
    } else {
        Modifier
    }
    // The divider modifier comes before padding, so drawBehind covers the full padded bounds and
    // the divider sits on the row's outer bottom edge.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(drawDividerModifier)
            .padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With a null contentDescription the icon is decorative, so accessibility services skip it
        // and read only the title.
        Icon(
            modifier = Modifier.size(32.dp),
            painter = icon,
            contentDescription = null,
            tint = MaterialTheme.colors.secondary
        )
        Text(
            text = title,
            color = MaterialTheme.colors.primary,
            style = MaterialTheme.typography.titleMedium
        )
    }
}

@Composable
private fun BottomBar(
    onContinueClick: () -> Unit,
) {
    Surface(
        shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp),
        color = MaterialTheme.colors.surface,
        elevation = 12.dp
    ) {
        // The bottom padding is twice that of the other sides, leaving extra room below the
        // button.
        ForusButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = 16.dp,
                    start = 16.dp,
                    end = 16.dp,
                    bottom = 32.dp
                ),
            onClick = onContinueClick,
            text = stringResource(id = R.string.delivery_onboarding_continue)
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun OnboardingScreenPreview() {
    // ForusTheme supplies the colors and typography the screen reads, and the empty callbacks mean
    // the preview does not navigate.
    ForusTheme {
        OnboardingScreen(
            onNavigateUp = {},
            onNavigateNext = {}
        )
    }
}
