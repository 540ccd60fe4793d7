/*
 * Builds the screen for an open need. It collects `NeedViewModel` state and shows a scrolling
 * offers list, a bottom overlay with cancel, price and loading indicators, and a gradient header
 * drawn over the list once offers exist. The header reports its measured height back into state.
 * That height drives both the header's gradient stop and the list's top padding, so the list
 * begins where the header's fade starts. The overlay is expanded (price editor, large loader) only
 * while there are no offers.
 */
package com.quasavio.ee.deal.presentation.need

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.adjust_price.AdjustPriceView
import com.quasavio.ee.core_ui.components.button.CancelButton
import com.quasavio.ee.core_ui.components.loading.ForusLogoLoading
import com.quasavio.ee.core_ui.extensions.bodyMedium
import com.quasavio.ee.core_ui.extensions.titleLarge
import com.quasavio.ee.core_ui.theme.ZombieGreyA100
import com.quasavio.ee.deal.presentation.offer.OffersList
import com.quasavio.ee.shared.core.presentation.adjust_price.AdjustPriceUiState
import com.quasavio.ee.shared.deal.presentation.NeedViewModel

/**
 * Height of the fading band at the bottom of the offers header. It serves as the header's bottom
 * padding and, converted to pixels, as the length of its gradient fade.
 */
private val HeaderGradientHeight = 46.dp

/**
 * Holds the header height as state written from `onGloballyPositioned`. The two derived values
 * therefore recompute after the header's first layout pass.
 */
@Composable
fun NeedView(viewModel: NeedViewModel) {
    val density = LocalDensity.current
    val needState by viewModel.stateFlow.collectAsState()
    val priceUiState = needState.priceUiState
    var overlayExpanded by remember { mutableStateOf(false) }
    // Starts at 1 rather than 0, so the ratio below never divides by zero before the header is
    // measured.
    var offersHeaderHeightPx by remember { mutableStateOf(1f) }
    val gradientHeightPx = remember { with(density) { HeaderGradientHeight.toPx() } }
    // Fraction of the header height where the fade-out of the header background begins
    val headerGradientStartY by remember {
        derivedStateOf {
            val overlayStart = (offersHeaderHeightPx - gradientHeightPx)
                .coerceAtLeast(0f)
            overlayStart / offersHeaderHeightPx.coerceAtLeast(1f)
        }
    }
    // Example: header 150px, gradient 92px at density 2 gives 58px = 29dp, plus 16dp = 45dp. The
    // first offer then sits just under the opaque part of the header, and scrolled items pass
    // behind the transparent fade.
    val offersTopPadding by remember {
        derivedStateOf {
            with(density) {
                val overlayStart = (offersHeaderHeightPx - gradientHeightPx)
                    .coerceAtLeast(0f).toDp()
                overlayStart + 16.dp
            }
        }
    }

    // Flipping visibility after the first composition, rather than starting visible, makes
    // `AnimatedVisibility` play the slide-in once.
    LaunchedEffect(Unit) {
        overlayExpanded = true
    }

    // With no offers the surface is transparent and no header is drawn. The grey backdrop appears
    // only alongside the list.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = if (needState.offers.isEmpty()) Color.Transparent else ZombieGreyA100
    ) {
        Box {
            // `weight(1f)` gives the list whatever height the overlay leaves, so the overlay stays
            // pinned below it.
            Column {
                OffersList(
                    offers = needState.offers,
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(
                        start = 16.dp,
                        top = offersTopPadding,
                        end = 16.dp,
                        bottom = 16.dp
                    )
                )
                AnimatedVisibility(
                    visible = overlayExpanded,
                    enter = slideInVertically(initialOffsetY = { it })
                ) {
                    OverlayView(
                        expanded = needState.offers.isEmpty(),
                        activeViewers = needState.activeViewers,
                        priceState = priceUiState,
                        onCancelClick = viewModel::cancel
                    )
                }
            }
            // Declared after the `Column` inside the `Box`, so the header is drawn above the top
            // of the list.
            if (needState.offers.isEmpty().not()) {
                OffersHeader(
                    modifier = Modifier.onGloballyPositioned { coordinates ->
                        offersHeaderHeightPx = coordinates.size.height.toFloat()
                    },
                    gradientStartYFactor = headerGradientStartY,
                    isDelivery = needState.isDelivery
                )
            }
        }
    }
}

@Composable
private fun OffersHeader(
    modifier: Modifier,
    gradientStartYFactor: Float,
    isDelivery: Boolean
) {
    // The colour stays solid from 0 to `gradientStartYFactor`, then fades to transparent at 1.
    // Because the bottom padding equals `HeaderGradientHeight`, the fade covers the empty band
    // under the subtitle row.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(
                brush = Brush.verticalGradient(
                    colorStops = arrayOf(
                        0f to ZombieGreyA100,
                        gradientStartYFactor to ZombieGreyA100,
                        1f to Color.Transparent
                    )
                )
            )
            .padding(
                start = 25.dp,
                top = 16.dp,
                end = 25.dp,
                bottom = HeaderGradientHeight
            )
    ) {
        Text(
            text = if (isDelivery) {
                stringResource(R.string.deal_need_header_delivery_title)
            } else {
                stringResource(R.string.deal_need_header_taxi_title)
            },
            color = MaterialTheme.colors.primary,
            style = MaterialTheme.typography.titleLarge
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = stringResource(R.string.deal_need_header_subtitle),
                color = MaterialTheme.colors.primary,
                style = MaterialTheme.typography.bodyMedium
            )
            Icon(
                painter = painterResource(
                    id = com.quasavio.ee.deal.R.drawable.ic_arrow_curved_down_24
                ),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colors.secondary
            )
        }
    }
}

/**
 * `expanded` swaps between two layouts. Expanded shows the viewer/search text, an 84dp loader and
 * `AdjustPriceView`. Collapsed shows the price next to cancel, a 42dp loader and the viewer count
 * beneath it.
 */
@Composable
private fun OverlayView(
    expanded: Boolean,
    activeViewers: Int,
    priceState: AdjustPriceUiState,
    onCancelClick: () -> Unit
) {
    val overlayShape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
    // `shadow` comes before `background` with the same shape, so the shadow follows the rounded
    // top corners.
    Column(
        modifier = Modifier
            .shadow(16.dp, overlayShape)
            .fillMaxWidth()
            .background(color = MaterialTheme.colors.surface, shape = overlayShape)
            .padding(horizontal = 16.dp, vertical = 20.dp),
    ) {
        // The `Row` and the centred `Column` overlap inside this `Box`. The cancel button and
        // price share the top line with the loader column.
        Box(modifier = Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CancelButton(onClick = onCancelClick)
                Spacer(modifier = Modifier.weight(1f))
                PriceView(
                    text = priceState.priceText,
                    modifier = Modifier.alpha(
                        if (expanded) 0f else 1f
                    )
                )
            }
            Column(
                modifier = Modifier.align(Alignment.TopCenter),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // In expanded mode this 60dp gap drops the text and loader below the cancel row
                // they overlap.
                Spacer(modifier = Modifier.height(if (expanded) 60.dp else 0.dp))
                AnimatedVisibility(visible = expanded) {
                    Text(
                        text = if (activeViewers > 0) {
                            stringResource(R.string.deal_need_active_viewers_title, activeViewers)
                        } else {
                            stringResource(R.string.deal_searching_offers_title)
                        },
                        color = MaterialTheme.colors.primary,
                        style = MaterialTheme.typography.body2
                    )
                }
                Spacer(modifier = Modifier.height(14.dp))
                ForusLogoLoading(modifier = Modifier.size(if (expanded) 84.dp else 42.dp))
                if (expanded.not()) {
                    Spacer(modifier = Modifier.height(14.dp))
                    Text(
                        text = stringResource(R.string.deal_need_active_viewers_title, activeViewers),
                        color = MaterialTheme.colors.primary,
                        style = MaterialTheme.typography.body2
                    )
                }
            }
        }
        // Leaves room above `AdjustPriceView` in expanded mode and collapses to nothing otherwise.
        Spacer(modifier = Modifier.height(if (expanded) 60.dp else 0.dp))
        AnimatedVisibility(visible = expanded) {
            AdjustPriceView(
                state = priceState,
                title = stringResource(R.string.deal_offer_price_title),
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

@Composable
private fun PriceView(
    text: String,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier, horizontalAlignment = Alignment.End) {
        Text(
            text = stringResource(R.string.deal_offer_price_title),
            color = MaterialTheme.colors.primary,
            style = MaterialTheme.typography.body1,
        )
        // The −4dp offset pulls the value up against its label. The explicit `fontSize` takes
        // precedence over the size in the `h4` style.
        Text(
            text = text,
            modifier = Modifier.offset(y = (-4).dp),
            color = MaterialTheme.colors.primary,
            fontSize = 22.sp,
            style = MaterialTheme.typography.h4
        )
    }
}
