/*
 * Renders a scrollable onboarding screen for communication preferences: a logo, a title, an
 * illustration, a description and then three full-width buttons. It keeps no state of its own. The
 * three click callbacks are read from the passed state and handed unchanged through BottomBar to
 * BottomBarButton, which draws each one as a ForusButton. Children appear top to bottom in the
 * order they are written inside the Column.
 */
package com.quasavio.ee.account.ui.communication_preferences

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.extensions.bodyMedium
import com.quasavio.ee.core_ui.extensions.titleMedium
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.shared.account.presentation.communication_preferences.CommunicationPreferencesOnboardingUiState

@Composable
fun CommunicationPreferencesOnboardingScreen(
    state: CommunicationPreferencesOnboardingUiState
) {
   // fillMaxSize comes before verticalScroll, so the Column fills the viewport and the content
   // scrolls inside it when it is taller than the screen. spacedBy puts 16dp between each pair of
   // neighbouring children.
   Column(
       modifier = Modifier
           .background(MaterialTheme.colors.background)
           .fillMaxSize()
           .verticalScroll(rememberScrollState()),
       verticalArrangement = Arrangement.spacedBy(16.dp),
       horizontalAlignment = Alignment.CenterHorizontally
   ) {
       // The logo has a fixed 156.4 by 68.2 dp size, and its 42dp top padding is the only gap
       // above it.
       Image(
           painter = painterResource(id = R.drawable.ic_logo_icon_text),
           contentDescription = "logo",
           modifier = Modifier
               .padding(top = 42.dp)
               .size(width = 156.4.dp, height = 68.2.dp)
       )
       Text(
           text = stringResource(id = R.string.communication_preferences_onboarding_title),
           color = MaterialTheme.colors.secondary,
           style = MaterialTheme.typography.titleMedium
       )
        // This drawable comes from the account module's R, while the other resources use the
        // imported core_ui R. Height follows width, so a 360dp-wide screen gives about 360 / 1.783
        // ≈ 201.9dp.
        Image(
            painter = painterResource(id = com.quasavio.ee.account.R.drawable.img_com_prefs_onboarding),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.783f)
        )
       // Its 16dp side padding keeps centred text off the screen edges, and the 8dp top padding
       // adds to the Column's 16dp spacing.
       Text(
           text = stringResource(id = R.string.communication_preferences_onboarding_description),
           modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 0.dp),
           color = MaterialTheme.colors.primary,
           textAlign = TextAlign.Center,
           style = MaterialTheme.typography.bodyMedium
       )
       // The callbacks are only passed through here, and nothing in this file calls them itself.
       BottomBar(
           onAcceptAllClick = state.onAcceptAllClick,
           onCustomizeClick = state.onCustomizeClick,
           onRejectAllClick = state.onRejectAllClick,
       )
   }
}

@Composable
private fun BottomBar(
    onAcceptAllClick: () -> Unit,
    onCustomizeClick: () -> Unit,
    onRejectAllClick: () -> Unit
) {
    // The 16dp top padding adds to the parent's 16dp spacing, giving 32dp above the first button.
    // The 52dp bottom padding keeps the last button clear of the screen's bottom edge.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 52.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally

    ) {
        BottomBarButton(
            text = stringResource(id = R.string.communication_preferences_onboarding_accept_all),
            onClick = onAcceptAllClick
        )
        BottomBarButton(
            text = stringResource(id = R.string.communication_preferences_onboarding_customize),
            onClick = onCustomizeClick
        )
        BottomBarButton(
            text = stringResource(id = R.string.communication_preferences_onboarding_reject_all),
            onClick = onRejectAllClick
        )
    }
}

/**
 * Every button gets fillMaxWidth, so all three share the same width inside BottomBar's padded
 * column.
 */
@Composable
private fun BottomBarButton(
    text: String,
    onClick: () -> Unit
) {
    ForusButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        text = text
    )
}

@Preview
@Composable
private fun CommunicationPreferencesOnboardingScreenPreview() {
    ForusTheme {

    }
}
