/*
 * Draws the onboarding badge as a full-width, rounded, shadowed white card with an icon, a
 * subtitle and a close button. Tapping the card calls the state's onClick, and tapping the close
 * button calls onCloseClick. The preview renders the badge with no-op callbacks inside ForusTheme.
 */
package com.quasavio.ee.presentation.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.quasavio.ee.R
import com.quasavio.ee.core_ui.extensions.labelLarge
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.theme.secondary
import com.quasavio.ee.shared.us_token.presentation.onboarding.TokenOnboardingBadgeUiState

@Composable
internal fun OnboardingBadge(state: TokenOnboardingBadgeUiState) {
    // Modifier order matters here. The outer 8dp padding is a margin outside the shadow. The
    // shadow and background share one 16dp shape, so their corners match. Because clickable comes
    // before the inner 10dp padding, the padded area is tappable too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp)
            .shadow(2.dp, RoundedCornerShape(16.dp))
            .background(Color.White, RoundedCornerShape(16.dp))
            .clickable(onClick = state.onClick)
            .padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative, so a null contentDescription keeps accessibility services from
        // announcing it. Its 6dp start padding adds to the card's 10dp inner padding.
        Icon(
            painter = painterResource(R.drawable.ic_us_auction),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 6.dp)
                .size(24.dp),
            tint = secondary,
        )
        // weight(1f) gives the text all the width left over after the two icons, which pushes the
        // close button to the end of the row.
        Text(
            text = stringResource(id = R.string.us_token_onboarding_subtitle),
            modifier = Modifier.weight(1f),
            color = primary,
            style = MaterialTheme.typography.labelLarge,
        )
        // The button handles its own taps, so closing does not also fire the card's onClick.
        IconButton(
            onClick = state.onCloseClick,
            content = {
                Icon(
                    modifier = Modifier
                        .size(24.dp),
                    painter = painterResource(id = R.drawable.ic_close_dark),
                    contentDescription = null,
                    tint = MaterialTheme.colors.primary,
                )
            },
        )
    }
}

@Preview
@Composable
private fun OnboardingBadgePreview() {
    // remember keeps one state instance across preview recompositions.
    val state = remember {
        TokenOnboardingBadgeUiState(
            onClick = {},
            onCloseClick = {},
        )
    }
    ForusTheme {
        OnboardingBadge(state = state)
    }
}
