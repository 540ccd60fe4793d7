/*
 * Builds a full-screen prompt with a back arrow in the top bar, a centred title and description in
 * the body, and two stacked buttons in the bottom bar. The public screen keeps no state. It only
 * routes its three callbacks into the Scaffold slots, so every tap goes straight back to the
 * caller. The body places its text block between two weighted spacers, and the preview renders the
 * screen inside ForusTheme with empty callbacks.
 */
package com.quasavio.ee.us_token.ui.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.appbar.ForusTopAppBar
import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.components.button.ForusTextButton
import com.quasavio.ee.core_ui.extensions.bodyLarge
import com.quasavio.ee.core_ui.extensions.titleLarge
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.theme.secondary

@Composable
fun TokenOnboardingDecisionScreen(
    onBackClick: () -> Unit,
    onYesClick: () -> Unit,
    onLaterClick: () -> Unit,
) {
    // imePadding comes before fillMaxSize, so the whole Scaffold shrinks by the soft-keyboard
    // inset. Scaffold then hands the body padding values that cover both bars, so the text is
    // never drawn under them.
    Scaffold(
        modifier = Modifier
            .imePadding()
            .fillMaxSize(),
        topBar = { ForusTopAppBar(showNavigationIcon = true, onNavigationIconClick = onBackClick) },
        bottomBar = { ButtonsFooter(onYesClick = onYesClick, onLaterClick = onLaterClick) },
    ) { paddingValues ->
        Content(modifier = Modifier.padding(paddingValues))
    }
}

@Composable
internal fun Content(
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // This spacer and the closing one split the leftover column height 0.65 to 0.35. With
        // 400dp free, 260dp goes above the text and 140dp below, so the block sits lower than
        // centre.
        Spacer(modifier = Modifier.weight(0.65f))
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp),
            text = stringResource(R.string.tokens_onboarding_decision_title),
            style = MaterialTheme.typography.titleLarge.copy(
                fontSize = 30.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 36.sp,
            ),
            color = primary,
            textAlign = TextAlign.Center,
        )

        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, top = 16.dp, end = 8.dp),
            text = stringResource(R.string.tokens_onboarding_decision_desc),
            style = MaterialTheme.typography.bodyLarge.copy(
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
            ),
            color = secondary,
            textAlign = TextAlign.Center,
        )
        Spacer(modifier = Modifier.weight(0.35f))
    }
}

@Composable
private fun ButtonsFooter(
    modifier: Modifier = Modifier,
    onYesClick: () -> Unit,
    onLaterClick: () -> Unit,
) {
    // Scaffold measures the bottom bar with this padding included. The 120dp bottom inset
    // therefore also shrinks the height the body has to share between its spacers.
    Column(
        modifier = modifier.padding(
            start = 38.dp,
            end = 38.dp,
            bottom = 120.dp,
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ForusButton(
            modifier = Modifier.fillMaxWidth(),
            onClick = onYesClick,
            text = stringResource(R.string.tokens_onboarding_decision_start),
        )
        // The text button sits 8dp below the filled button, and both span the width left by the
        // 38dp side insets.
        ForusTextButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            text = stringResource(R.string.tokens_onboarding_decision_later),
            onClick = onLaterClick,
        )
    }
}

@Composable
@Preview(device = Devices.PIXEL_4)
private fun TokenOnboardingDecisionScreenPreview() {
    // Wraps the preview in ForusTheme so the shared colours and typography it supplies apply.
    ForusTheme {
        TokenOnboardingDecisionScreen(
            onBackClick = {},
            onYesClick = {},
            onLaterClick = {},
        )
    }
}
