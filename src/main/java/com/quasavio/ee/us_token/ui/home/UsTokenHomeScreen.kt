/*
 * Renders the token home screen in Jetpack Compose from one UsTokenUiState. UsTokenHomeScreen
 * wraps a scaffold whose top bar calls back on navigation, and Content stacks a label, a balance
 * card, a column of menu buttons and a collection footer. The composables here keep no business
 * state of their own: every value and click callback is read from the state object, and each tap
 * is forwarded to the matching lambda on it. Flags on the state decide what appears:
 * billboardEnabled adds the marketplace entry and price footer, limitedVersion drops the registry
 * entry and the footer, and showRegistrationButton greys the balance ring and adds a registration
 * badge.
 */
package com.quasavio.ee.us_token.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quasavio.ee.core_ui.appbar.ForusTopAppBar
import com.quasavio.ee.core_ui.components.button.MenuButton
import com.quasavio.ee.core_ui.components.progress.CircularProgressIndicator
import com.quasavio.ee.core_ui.components.toggle.ForusSwitch
import com.quasavio.ee.core_ui.extensions.TypographyMaterial3
import com.quasavio.ee.core_ui.extensions.labelLarge
import com.quasavio.ee.core_ui.extensions.titleMedium
import com.quasavio.ee.core_ui.extensions.titleSmall
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.Primary
import com.quasavio.ee.core_ui.theme.Secondary
import com.quasavio.ee.core_ui.theme.ZombieGrey50
import com.quasavio.ee.core_ui.theme.ZombieGrey700
import com.quasavio.ee.core_ui.theme.ZombieGreyA100
import com.quasavio.ee.shared.core.presentation.menu.MenuItem
import com.quasavio.ee.shared.us_token.presentation.UsTokenUiState
import com.quasavio.ee.us_token.ui.marketplace.components.UsTokenBalanceFooter
import com.quasavio.ee.core_ui.R as CoreUiR
import com.quasavio.ee.us_token.R as UsTokenR

/**
 * Entry point of the screen; only the back action is passed separately, while every other callback
 * travels inside state, so a caller must fill those lambdas for the rows and switch to react.
 */
@Composable
fun UsTokenHomeScreen(
    state: UsTokenUiState,
    onBackClick: () -> Unit,
) {
    // imePadding is applied before fillMaxSize so the scaffold shrinks above an open keyboard, and
    // innerPadding is handed to Content so the scrolling column starts below the top bar instead
    // of under it.
    Scaffold(
        modifier = Modifier
            .imePadding()
            .fillMaxSize(),
        topBar = {
            ForusTopAppBar(
                title = stringResource(CoreUiR.string.tokens_home_title),
                backgroundColor = ZombieGrey50,
                onNavigationIconClick = onBackClick,
            )
        },
    ) { innerPadding ->
        Content(
            modifier = Modifier.padding(innerPadding),
            state = state,
        )
    }
}

/**
 * Lays out the whole body in a fixed order; the rows shown depend on state flags, so with
 * billboardEnabled false and limitedVersion true only the label, the card and four rows (events,
 * news, feedback, FAQ) remain.
 */
@Composable
private fun Content(
    modifier: Modifier = Modifier,
    state: UsTokenUiState,
) {
    // verticalScroll comes before the vertical padding in the chain, so the 24 dp top and bottom
    // padding sits inside the scrolled content and moves with it rather than staying fixed at the
    // edges.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(ZombieGrey50)
            .verticalScroll(rememberScrollState())
            .padding(vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TopLabel(modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = HorizontalPadding))

        // The card gets HorizontalPadding like the label, while the menu rows below set their own
        // 48 dp inset, so the card is wider than the row content.
        TokensBlock(
            modifier = Modifier.padding(horizontal = HorizontalPadding).padding(top = 24.dp, bottom = 12.dp),
            state = state,
            tokenText = state.tokens,
            progress = state.progress,
            showRegistrationBadge = state.showRegistrationButton,
            onRegistrationClick = state.onRegistrationClick,
        )

        // The marketplace row exists only when billboardEnabled is true; the same flag gates the
        // price footer inside TokensBlock, so both appear or disappear together.
        if (state.billboardEnabled) {
            TokenMenuButton(
                iconRes = UsTokenR.drawable.ic_marketplace_24,
                titleRes = CoreUiR.string.marketplace_title,
                descriptionRes = CoreUiR.string.marketplace_subtitle,
                onClick = state.onMarketplaceClick,
            )
        }
        
        // limitedVersion hides the registry row here and the whole Footer further down, including
        // the collecting switch and the legal entry.
        if(!state.limitedVersion) {
            TokenMenuButton(
                iconRes = UsTokenR.drawable.ic_us_token_token_registry_24,
                titleRes = CoreUiR.string.tokens_action_token_registry,
                descriptionRes = CoreUiR.string.tokens_action_token_registry_subtitle,
                onClick = state.onRegistryClick,
            )
        }
        // Events, news and FAQ rows pass no descriptionRes, so TokenMenuButton shows a title only;
        // feedback, registry and marketplace add a subtitle.
        TokenMenuButton(
            iconRes = UsTokenR.drawable.ic_us_token_events_24,
            titleRes = CoreUiR.string.tokens_action_events,
            onClick = state.onEventsClick,
        )
        TokenMenuButton(
            iconRes = UsTokenR.drawable.ic_us_token_news_24,
            titleRes = CoreUiR.string.tokens_news_title,
            onClick = state.onNewsClick,
        )
        TokenMenuButton(
            iconRes = UsTokenR.drawable.ic_us_token_feedback_24,
            titleRes = CoreUiR.string.tokens_action_feedback_title,
            descriptionRes = CoreUiR.string.tokens_action_feedback_subtitle,
            onClick = state.onFeedbackClick,
        )
        TokenMenuButton(
            iconRes = UsTokenR.drawable.ic_us_token_faq_24,
            titleRes = CoreUiR.string.tokens_action_faq,
            onClick = state.onFaqClick,
        )

        // The footer gets 12 dp of top spacing to separate it from the last menu row.
        if(!state.limitedVersion) {
            Footer(
                modifier = Modifier.padding(top = 12.dp),
                collectingTokens = state.isCollecting,
                onToggleCollecting = state.onToggleCollecting,
                onLegalClick = state.onLegalClick,
            )
        }
    }
}

/**
 * Draws a heading with a decorative bar to its left whose height follows the text's measured
 * height.
 */
@Composable
private fun TopLabel(
    modifier: Modifier = Modifier,
) {
    // The vertical bar takes the measured height of the label text.
    var textHeight by remember { mutableIntStateOf(0) }
    // Density is needed to turn the pixel height reported by layout into dp; for example 60 px at
    // density 3 gives a 20 dp bar.
    val density = LocalDensity.current
    Row(
        modifier = modifier
            .padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // On the first frame textHeight is still 0, so the bar has zero height; once the text is
        // positioned the state updates, the row recomposes and the bar stretches to match.
        // FillBounds scales the drawable to that height without keeping its aspect ratio.
        Image(
            contentDescription = "vertical_bar",
            modifier = Modifier
                .clip(
                    shape = RoundedCornerShape(16.dp),
                )
                .height(height = with(density) { textHeight.toDp() }),
            contentScale = ContentScale.FillBounds,
            painter = painterResource(UsTokenR.drawable.img_vertical_bar),
        )

        // weight(1f) lets the text take the rest of the row after the bar and the 10 dp gap, so
        // long labels wrap instead of pushing the bar out; onGloballyPositioned writes the height
        // back into textHeight on every layout.
        Text(
            modifier = Modifier
                .weight(1f)
                .onGloballyPositioned { layoutCoordinates ->
                    textHeight = layoutCoordinates.size.height
                },
            text = stringResource(CoreUiR.string.tokens_home_label),
            color = Primary,
            style = TypographyMaterial3.titleMedium3
                .copy(fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
        )
    }
}

/**
 * Builds the white rounded balance card: a title row, a ring with the token amount in its centre,
 * an optional registration badge and an optional price footer. It takes the whole state for the
 * footer fields but also receives tokens, progress and the badge flag as separate parameters.
 */
@Composable
private fun TokensBlock(
    modifier: Modifier = Modifier,
    state: UsTokenUiState,
    tokenText: String,
    progress: Float,
    showRegistrationBadge: Boolean,
    onRegistrationClick: () -> Unit,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(
                color = Color.White,
                shape = RoundedCornerShape(16.dp)
            )
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // When registration is pending an alert icon is shown before the card title, matching
            // the badge further down.
            if(showRegistrationBadge) {
                Icon(
                    modifier = Modifier.size(24.dp),
                    painter = painterResource(UsTokenR.drawable.ic_alert_32),
                    contentDescription = "alert",
                    tint = Secondary,
                )
            }

            Text(
                modifier = Modifier,
                text = stringResource(CoreUiR.string.tokens_balance_card_title),
                color = Primary,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
            )
        }

        Box(
            modifier = Modifier,
            contentAlignment = Alignment.Center,
        ) {
            // With the badge shown, both the ring and the amount switch to grey; otherwise the
            // ring uses Secondary and the text Primary.
            val progressColor = if(showRegistrationBadge) ZombieGrey700 else Secondary
            val textColor = if(showRegistrationBadge) ZombieGrey700 else Primary
            // Shrinks the amount as its string grows so it fits inside the 115 dp ring; the
            // preview's "73.18" has 5 characters and gets 24 sp, "7.5" gets 30 sp and "1234.56"
            // gets 20 sp.
            val tokenTextSize = when(tokenText.length) {
                in 0..4 -> 30.sp
                5 -> 24.sp
                else -> 20.sp
            }
            // The ring draws progress over a transparent track with a single colour; the Box
            // centres the amount text over it.
            CircularProgressIndicator(
                modifier = Modifier.size(115.dp),
                progress = progress,
                trackColor = Color.Transparent,
                colors = listOf(progressColor),
                strokeWidth = 10.dp
            )
            // lineHeight stays at 30 sp whatever the chosen font size, so the text's height inside
            // the ring does not change between the 20, 24 and 30 sp cases.
            Text(
                modifier = Modifier,
                text = tokenText,
                color = textColor,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontSize = tokenTextSize,
                    lineHeight = 30.sp,
                ),
            )
        }

        // The badge is the only place in the card that calls onRegistrationClick; with
        // showRegistrationBadge false that callback is never reached.
        if(showRegistrationBadge) {
            RegistrationBadge(
                onClick = onRegistrationClick,
            )
        }

        // Reading averagePrice and totalValue into local vals lets the null check smart-cast them;
        // the footer is drawn only if billboardEnabled is true and both values are non-null, so
        // one missing value hides the whole footer.
        if(state.billboardEnabled) {
            val averagePrice = state.averagePrice
            val totalValue = state.totalValue
            if (averagePrice != null && totalValue != null) {
                UsTokenBalanceFooter(
                    averagePrice = averagePrice,
                    totalValue = totalValue,
                    onInfoPriceClick = state.onInfoPriceClick,
                    onInfoValueClick = state.onInfoValueClick,
                )
            }
        }
    }
}

/**
 * Full-width clickable strip with an alert icon, a label and a chevron, all tinted white on
 * Secondary.
 */
@Composable
private fun RegistrationBadge(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // clip comes before background and clickable, so both the fill and the press ripple follow the
    // 8 dp rounded corners; padding comes after clickable, so the padded area is tappable too.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(Secondary)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            modifier = Modifier.size(24.dp),
            painter = painterResource(UsTokenR.drawable.ic_alert_32),
            contentDescription = null,
            tint = Color.White,
        )
        // weight(1f) pushes the chevron to the right edge and lets a long label wrap between the
        // two icons.
        Text(
            modifier = Modifier.weight(1f),
            text = stringResource(CoreUiR.string.tokens_onboarding_badge),
            style = MaterialTheme.typography.labelLarge,
            color = Color.White,
        )
        Icon(
            modifier = Modifier.size(16.dp),
            painter = painterResource(CoreUiR.drawable.ic_chevron_right_32),
            contentDescription = null,
            tint = Color.White,
        )
    }
}

/**
 * One menu row: a raised circular icon, a title and an optional subtitle, with the whole row
 * clickable.
 */
@Composable
private fun TokenMenuButton(
    modifier: Modifier = Modifier,
    iconRes: Int,
    titleRes: Int,
    descriptionRes: Int? = null,
    onClick: () -> Unit,
) {
    // clickable is applied before the 48 dp horizontal and 12 dp vertical padding, so taps on the
    // padding also trigger onClick.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 48.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Surface(
            modifier = Modifier
                .background(
                    color = Color.White,
                    shape = CircleShape,
                )
                .size(52.dp),
            shape = CircleShape,
            elevation = 2.dp,
        ) {
            // A 52 dp icon with 14 dp padding on each side leaves a 24 dp glyph centred in the 52
            // dp circle.
            Icon(
                modifier = Modifier
                    .size(52.dp)
                    .padding(14.dp),
                painter = painterResource(iconRes),
                contentDescription = null,
            )
        }

        Column(
            modifier = Modifier
                .padding(start = 16.dp, end = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                modifier = Modifier,
                text = stringResource(titleRes),
                color = Primary,
                style = TypographyMaterial3.titleMedium3
                    .copy(fontSize = 20.sp),
            )
            // A null descriptionRes skips the subtitle, leaving the title alone and vertically
            // centred beside the icon.
            descriptionRes?.let {
                Text(
                    modifier = Modifier,
                    text = stringResource(it),
                    color = Secondary,
                    style = MaterialTheme.typography.titleSmall,
                )
            }
        }
    }
}

/**
 * Footer holds the collecting switch, a divider and a legal entry; it is only composed when
 * limitedVersion is false.
 */
@Composable
private fun Footer(
    modifier: Modifier = Modifier,
    collectingTokens: Boolean,
    onToggleCollecting: (Boolean) -> Unit,
    onLegalClick: () -> Unit,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TokenCollectionSwitch(
            checked = collectingTokens,
            onToggle = onToggleCollecting,
        )
        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            color = ZombieGreyA100,
        )
        // The label is read outside remember because stringResource is composable and cannot be
        // called inside the remember block.
        val legalLabel = stringResource(CoreUiR.string.tokens_action_legal)
        // remember has no keys, so the same MenuItem instance, built from the label and
        // onLegalClick seen on first composition, is passed to MenuButton on every recomposition.
        val legal = remember {
            MenuItem(
                id = "legal",
                iconResId = UsTokenR.drawable.ic_us_token_legal_24,
                title = legalLabel,
                onClick = onLegalClick,
            )
        }
        MenuButton(
            item = legal,
            drawDivider = false,
        )
    }
}

/**
 * A switch row driven from outside: it shows checked as given and only requests a change through
 * onToggle.
 */
@Composable
private fun TokenCollectionSwitch(
    modifier: Modifier = Modifier,
    checked: Boolean,
    onToggle: (Boolean) -> Unit,
) {
    // Tapping anywhere on the row calls onToggle with the opposite of checked; the visible state
    // only flips once the caller feeds a new isCollecting back in.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 72.dp)
            .clickable { onToggle(!checked) },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The switch reports its own taps through the same onToggle, so the row click and the
        // switch lead to the same callback.
        ForusSwitch(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .size(52.dp, 32.dp),
            checked = checked,
            onCheckedChange = onToggle,
        )
        Text(
            modifier = Modifier,
            text = stringResource(CoreUiR.string.tokens_collect_title),
            color = Primary,
            style = TypographyMaterial3.titleMedium3.copy(fontSize = 20.sp)
        )
    }
}

/**
 * Preview with billboard on and full version, so it shows the marketplace and registry rows, the
 * footer, and a price footer since both prices are set.
 */
@Preview(showBackground = true)
@Composable
private fun UsTokenHomeScreenPreview() {
    val state = remember {
        // Fields not given here, including showRegistrationButton and the click lambdas, take the
        // constructor's defaults; tokens "73.18" is drawn at 24 sp and progress 0.60f fills part
        // of the ring.
        UsTokenUiState(
            loading = false,
            limitedVersion = false,
            isCollecting = false,
            billboardEnabled = true,
            tokens = "73.18",
            progress = 0.60f,
            totalValue = "382.50€",
            averagePrice = "5.10€",
        )
    }
    ForusTheme {
        UsTokenHomeScreen(
            state = state,
            onBackClick = {},
        )
    }
}

/**
 * Shared side inset for the label and the balance card, keeping their left edges aligned.
 */
private val HorizontalPadding = 16.dp
