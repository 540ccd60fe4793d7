/*
 * Renders a marketplace onboarding screen entirely from a MarketplaceWelcomeUiState, holding no
 * state of its own. The top bar, bottom button and back action come straight from that state, and
 * the current step picks the scrollable content. Each step maps fixed drawables and a title onto
 * the shared IntroContent layout, which draws an image, a title and one IntroItem row per
 * icon/text pair. Step Two adds a "do not show again" row whose checkbox follows
 * state.isDoNotShowAgainOn, so a tap changes the view only once the caller supplies a new state.
 */
package com.quasavio.ee.us_token.ui.marketplace.welcome

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R as CoreUiR
import com.quasavio.ee.core_ui.divider.drawBottomDivider
import com.quasavio.ee.core_ui.extensions.titleLarge
import com.quasavio.ee.core_ui.extensions.titleMedium
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.util.stringOrEmpty
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceActionButtonUiState
import com.quasavio.ee.shared.us_token.presentation.marketplace.welcome.MarketplaceWelcomeStep
import com.quasavio.ee.shared.us_token.presentation.marketplace.welcome.MarketplaceWelcomeUiState
import com.quasavio.ee.us_token.R
import com.quasavio.ee.us_token.ui.marketplace.components.MarketplaceBottomBar
import com.quasavio.ee.us_token.ui.marketplace.components.MarketplaceTopBar

@Composable
fun MarketplaceWelcomeScreen(state: MarketplaceWelcomeUiState) {

    // The Scaffold passes innerPadding to its content lambda so the content can keep clear of the
    // top and bottom bars.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            MarketplaceTopBar(
                backgroundColor = MaterialTheme.colors.surface,
                onBackClick = state.onBackClick
            )
        },
        bottomBar = {
            MarketplaceBottomBar(buttonState = state.buttonState)
        },
        containerColor = MaterialTheme.colors.surface
    ) { innerPadding ->
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Modifier order matters here: innerPadding is applied before verticalScroll, so the
            // scroll viewport sits between the bars. The 24 dp vertical padding comes after it, so
            // it belongs to the scrolled content and scrolls away with it.
            Column(
                modifier = Modifier
                    .padding(innerPadding)
                    .verticalScroll(rememberScrollState())
                    .padding(vertical = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                // The step is bound to a val so the is-checks smart-cast it. Any step other than
                // One or Two hits the else branch and leaves the column empty.
                when (val step = state.step) {
                    is MarketplaceWelcomeStep.One -> IntroContentStepOne(state = step)
                    is MarketplaceWelcomeStep.Two -> IntroContentStepTwo(
                        state = step,
                        isDoNotShowAgainOn = state.isDoNotShowAgainOn,
                        onDoNotShowAgainToggle = state.onDoNotShowAgainToggle
                    )

                    else -> {}
                }
            }
        }
    }

}

/**
 * Step one shows four rows, and the alert icon is used for both the third and the fourth.
 */
@Composable
private fun IntroContentStepOne(state: MarketplaceWelcomeStep.One) =
    IntroContent(
        imageRes = R.drawable.img_marketplace_onboarding_step_1,
        titleRes = CoreUiR.string.marketplace_onboarding_step_1_title,
        iconsToTextRes = listOf(
            R.drawable.ic_sell_32 to state.textI,
            R.drawable.ic_buy_32 to state.textII,
            R.drawable.ic_alert_32 to state.textIII,
            R.drawable.ic_alert_32 to state.textIV
        )
    )

/**
 * IntroContent and the toggle row are emitted as siblings with no wrapper, so they stack inside
 * the caller's Column.
 */
@Composable
private fun IntroContentStepTwo(
    state: MarketplaceWelcomeStep.Two,
    isDoNotShowAgainOn: Boolean,
    onDoNotShowAgainToggle: () -> Unit
) {
    IntroContent(
        imageRes = R.drawable.img_marketplace_onboarding_step_2,
        titleRes = CoreUiR.string.marketplace_onboarding_step_2_title,
        iconsToTextRes = listOf(
            R.drawable.ic_number_1_32 to state.textI,
            R.drawable.ic_number_2_32 to state.textII,
            R.drawable.ic_number_3_32 to state.textIII
        )
    )
    // The outer padding sets the margins and clip comes before clickable, so the press ripple
    // stays inside the 8 dp rounded corners. The inner 14 dp padding enlarges the tappable area
    // inside that clipped shape.
    Row(
        modifier = Modifier
            .padding(start = 28.dp, top = 46.dp, end = 28.dp, bottom = 0.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onDoNotShowAgainToggle)
            .padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The checkbox drawable is chosen by isDoNotShowAgainOn alone, so it only changes when the
        // caller passes a new flag value.
        Icon(
            painter = if (isDoNotShowAgainOn) painterResource(CoreUiR.drawable.ic_checkbox_on_24)
            else painterResource(CoreUiR.drawable.ic_checkbox_off_24),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = primary
        )
        Text(
            text = stringResource(CoreUiR.string.common_do_not_show_again),
            color = MaterialTheme.colors.primary,
            style = MaterialTheme.typography.titleMedium
        )
    }
}

/**
 * Emits its children without a container, so their vertical stacking and centring come from the
 * Column in MarketplaceWelcomeScreen.
 */
@Composable
private fun IntroContent(
    @DrawableRes imageRes: Int,
    @StringRes titleRes: Int,
    iconsToTextRes: List<Pair<Int, UiText>>
) {
    Image(
        painter = painterResource(imageRes),
        contentDescription = null,
        modifier = Modifier.padding(start = 6.dp, top = 24.dp, end = 6.dp, bottom = 0.dp)
    )
    // minLines = 2 reserves two lines of height, so a one-line title still pushes the list to the
    // same position.
    Text(
        text = stringResource(titleRes),
        modifier = Modifier.padding(start = 48.dp, top = 10.dp, end = 48.dp, bottom = 40.dp),
        color = MaterialTheme.colors.primary,
        minLines = 2,
        style = MaterialTheme.typography.titleLarge
    )
    // Every item except the last gets a divider. With three items, lastIndex is 2, so indices 0
    // and 1 draw one and index 2 does not. An empty list draws only the image and title.
    iconsToTextRes.forEachIndexed { index, pair ->
        IntroItem(
            modifier = Modifier.padding(horizontal = 28.dp),
            icon = painterResource(pair.first),
            title = pair.second.stringOrEmpty,
            drawDivider = index != iconsToTextRes.lastIndex
        )
    }
}

@Composable
private fun IntroItem(
    modifier: Modifier,
    icon: Painter,
    title: String,
    drawDivider: Boolean
) {
    // drawBehind comes before the 10 dp padding, so the divider is drawn over the row's full
    // padded bounds. The 52 dp start offset equals 10 dp padding plus the 32 dp icon plus 10 dp
    // spacing, which is where the text begins in the row.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(
                if (drawDivider) Modifier.drawBehind { drawBottomDivider(startOffset = 52.dp) }
                else Modifier
            )
            .padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Icons are tinted with the theme's secondary colour, whatever colours the drawable itself
        // contains.
        Icon(
            painter = icon,
            contentDescription = null,
            modifier = Modifier.size(32.dp),
            tint = MaterialTheme.colors.secondary
        )
        Text(
            text = title,
            color = MaterialTheme.colors.primary,
            style = MaterialTheme.typography.titleMedium
        )
    }
}

/**
 * Preview of step one, using a "Next" button and no-op callbacks, so taps do nothing.
 */
@Preview
@Composable
fun PreviewMarketplaceWelcomeScreen() {
    // remember keeps the same state instance across recompositions of the preview.
    val state = remember {
        MarketplaceWelcomeUiState(
            step = MarketplaceWelcomeStep.One(),
            buttonState = MarketplaceActionButtonUiState(
                title = "Next".uiTextRaw(),
                onClick = {}
            ),
            isDoNotShowAgainOn = false,
            onBackClick = {},
            onDoNotShowAgainToggle = {}
        )
    }
    // ForusTheme wraps the screen so it is drawn under the app theme, which supplies the colours
    // and typography it reads.
    ForusTheme {
        MarketplaceWelcomeScreen(state = state)
    }
}

/**
 * Preview of step two, using a "Proceed" button and the checkbox off. The toggle callback is a
 * no-op, so tapping the checkbox row never changes the icon.
 */
@Preview
@Composable
fun PreviewMarketplaceWelcomeScreenTwo() {
    val state = remember {
        MarketplaceWelcomeUiState(
            step = MarketplaceWelcomeStep.Two(),
            buttonState = MarketplaceActionButtonUiState(
                title = "Proceed".uiTextRaw(),
                onClick = {}
            ),
            isDoNotShowAgainOn = false,
            onBackClick = {},
            onDoNotShowAgainToggle = {}
        )
    }
    ForusTheme {
        MarketplaceWelcomeScreen(state = state)
    }
}
