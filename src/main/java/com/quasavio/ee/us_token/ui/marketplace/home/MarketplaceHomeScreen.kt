/*
 * Renders the marketplace home screen: a horizontal pager of order lists under a header overlay
 * holding the logo, a messages button, tab buttons and the marketplace header, with
 * pull-to-refresh and optional bottom sheet, alert and captcha overlays. A nested scroll
 * connection slides the header up and down as the current list scrolls, without consuming any
 * scroll. The header's measured height is passed to the pages so their content can start below it.
 * Pager and state stay in sync both ways: a settled page change calls that tab's onClick, and a
 * change of activeTabIndex animates the pager.
 */
package com.quasavio.ee.us_token.ui.marketplace.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.dialog.ForusAlertDialog
import com.quasavio.ee.core_ui.extensions.labelSmall
import com.quasavio.ee.core_ui.security.HCaptchaOverlay
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.ZombieGrey100
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.core.util.formatPrice
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrder
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceActionButtonUiState
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceOrderUiState
import com.quasavio.ee.shared.us_token.presentation.marketplace.home.MarketplaceHomeUiState
import com.quasavio.ee.shared.us_token.presentation.marketplace.home.MarketplaceTabUiState
import com.quasavio.ee.us_token.R
import com.quasavio.ee.us_token.ui.marketplace.components.MarketplaceHeader
import com.quasavio.ee.us_token.ui.marketplace.components.MarketplaceLogo
import com.quasavio.ee.us_token.ui.marketplace.components.MarketplaceTab
import com.quasavio.ee.us_token.ui.marketplace.components.MarketplaceTopBar
import com.quasavio.ee.us_token.ui.marketplace.extensions.color
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapNotNull
import kotlin.math.roundToInt

@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
@Composable
fun MarketplaceHomeScreen(state: MarketplaceHomeUiState, onNavigateBack: () -> Unit) {
    // One list state per page is held here so the scroll connection can inspect the current page's
    // list and the effects below can watch both lists.
    val firstPageListState = rememberLazyListState()
    val secondPageListState = rememberLazyListState()
    // refreshing is always passed as false, so the indicator shows only during the pull gesture;
    // releasing it delegates to state.onListRefresh.
    val pullRefreshState = rememberPullRefreshState(refreshing = false, onRefresh = state.onListRefresh)
    val pagerState = rememberPagerState(initialPage = state.activeTabIndex, pageCount = { state.tabs.size })
    val density = LocalDensity.current
    // Starts as 180dp in pixels (360f at density 2.0) until onSizeChanged reports the real header
    // height; it is also the lower bound for the header offset.
    var listHeaderHeightPx by remember { mutableStateOf(with(density) { 180.dp.roundToPx().toFloat() }) }
    // Dp form of the header height, handed to each page to offset its content below the overlaid
    // header.
    val listHeaderHeight by remember { derivedStateOf { with(density) { listHeaderHeightPx.toDp() } } }
    // Header offset in pixels: 0 means fully shown, -listHeaderHeightPx means fully hidden.
    var listHeaderOffsetHeightPx by remember { mutableStateOf(0f) }
    // Page swiping is allowed only while the header is fully shown, so a page switch never starts
    // with the header partly collapsed.
    val pagerScrollEnabled by remember { derivedStateOf { listHeaderOffsetHeightPx == 0f } }
    // Moves the list header out of view while the list scrolls; the scroll itself is never consumed
    val nestedScrollConnection = remember {
        object : NestedScrollConnection {
            override fun onPreScroll(
                available: Offset,
                source: NestedScrollSource,
            ): Offset {
                // While a horizontal page swipe is running, vertical deltas are ignored so the
                // header does not move.
                if (pagerState.isScrollInProgress) {
                    return Offset.Zero
                }
                // Page 0 uses the first list state; every other page uses the second.
                with(if (pagerState.currentPage == 0) firstPageListState else secondPageListState) {
                    // For 10 items, itemsCount is 9. If index 9 is visible and the header is fully
                    // shown, a list that already fits keeps the header in place. For an empty list
                    // itemsCount is -1 and never equals the default 0, so the header can still
                    // move.
                    val itemsCount = layoutInfo.totalItemsCount - 1
                    val lastVisibleItemIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                    if (itemsCount == lastVisibleItemIndex && listHeaderOffsetHeightPx == 0f) {
                        return Offset.Zero
                    }
                }

                // With a 360px header at offset -100 and an upward drag of 50 (available.y = -50),
                // the new offset is -150. Dragging past -360 clamps there, and dragging down past
                // 0 clamps at 0. Returning Offset.Zero lets the list still receive the full delta.
                val newOffset = listHeaderOffsetHeightPx + available.y
                listHeaderOffsetHeightPx = newOffset.coerceIn(-listHeaderHeightPx, 0f)
                return Offset.Zero
            }
        }
    }

    Scaffold(topBar = { MarketplaceTopBar(state.balance, ZombieGrey100, onNavigateBack) }, content = { padding ->
        Box(
            Modifier
                .fillMaxSize()
                .pullRefresh(pullRefreshState)
                .nestedScroll(nestedScrollConnection)
                .background(ZombieGrey100)
                .padding(padding),
            contentAlignment = Alignment.TopStart,
        ) {
            // Each page receives its index plus both list states and the header height, and
            // renders its own list.
            HorizontalPager(state = pagerState, verticalAlignment = Alignment.Top, userScrollEnabled = pagerScrollEnabled) {
                MarketplaceHomePage(it, firstPageListState, secondPageListState, listHeaderHeight, state)
            }
            // Drawn after the pager so the header sits on top of the lists. onSizeChanged comes
            // before offset, so it measures the unshifted height. The lambda form of offset reads
            // the pixel value at placement, so scrolling does not recompose the header.
            Column(
                Modifier
                    .onSizeChanged { size ->
                        listHeaderHeightPx = size.height.toFloat()
                    }
                    .offset { IntOffset(0, listHeaderOffsetHeightPx.roundToInt()) }
                    .background(ZombieGrey100),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, top = 22.dp, end = 20.dp, bottom = 0.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    MarketplaceLogo()
                    MessagesButton(state.unreadMessagesCount, state.onMessagesClick)
                }
                TabButtons(
                    Modifier.padding(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 0.dp),
                    state.tabs
                )
                MarketplaceHeader(
                    Modifier.padding(start = 16.dp, top = 28.dp, end = 16.dp, bottom = 0.dp),
                    state.activeTab.title.getStringOrEmpty(),
                    state.activeTab.type.color(),
                    state.actionButton
                )
            }
            // Placed last so the pull indicator draws above the header overlay.
            PullRefreshIndicator(
                refreshing = false,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }
    })
    // The bottom sheet, alert and captcha overlays are each shown only while their state is
    // non-null.
    state.orderSheetState?.let { MarketplaceOrderModalBottomSheet(it, state.onBottomSheetDismissed) }
    state.alertState?.let { ForusAlertDialog(it) }
    state.captchaState?.let { HCaptchaOverlay(it) }
    // snapshotFlow re-reads the visible order id whenever the list layout changes. Nulls are
    // dropped and consecutive repeats are suppressed, so onOrderAppeared fires once per change of
    // id.
    LaunchedEffect(firstPageListState) {
        snapshotFlow { firstPageListState.visibleOrderId() }
            .mapNotNull { it }
            .distinctUntilChanged()
            .collect { state.onOrderAppeared(it) }
    }
    LaunchedEffect(secondPageListState) {
        snapshotFlow { secondPageListState.visibleOrderId() }
            .mapNotNull { it }
            .distinctUntilChanged()
            .collect { state.onOrderAppeared(it) }
    }
    // rememberUpdatedState lets the long-running collector below use the latest tabs list without
    // restarting the effect.
    val currentTabs by rememberUpdatedState(state.tabs)
    LaunchedEffect(pagerState) {
        // The first emission is the initial page, so that tab's onClick also runs once at start.
        snapshotFlow { pagerState.currentPage }
            .distinctUntilChanged()
            .collect { page -> currentTabs[page].onClick() }
    }
    LaunchedEffect(state.activeTabIndex) {
        // Comparing against targetPage avoids a second animation when a swipe is already heading
        // to that tab. For example, a swipe to page 1 calls onClick, and activeTabIndex then
        // equals the target, so nothing is animated.
        if (state.activeTabIndex != pagerState.targetPage) {
            pagerState.animateScrollToPage(state.activeTabIndex)
        }
    }
}

/**
 * Draws a 52dp circular icon button in the primary colour with a badge at the top end. The badge
 * appears only when unreadCount is above zero, so zero or negative counts show no badge.
 */
@Composable
private fun MessagesButton(unreadCount: Int, onClick: () -> Unit) {
    Box(Modifier.size(52.dp), contentAlignment = Alignment.TopEnd) {
        Image(
            painter = painterResource(R.drawable.ic_message_24),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .clip(CircleShape)
                .background(MaterialTheme.colors.primary)
                .padding(14.dp)
                .clickable(onClick = onClick)
        )
        if (unreadCount > 0) {
            // sizeIn keeps the badge at least 20dp, so a single digit fits in a circle and longer
            // counts widen it.
            Box(
                Modifier
                    .sizeIn(minWidth = 20.dp, minHeight = 20.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colors.secondary)
                    .padding(horizontal = 2.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = unreadCount.toString(),
                    color = Color.White,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

/**
 * Each tab gets weight 1, so all tabs share the row width equally with 6dp gaps.
 */
@Composable
private fun TabButtons(modifier: Modifier = Modifier, tabs: List<MarketplaceTabUiState>) {
    Row(modifier, Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
        tabs.forEach { MarketplaceTab(Modifier.weight(1f), it) }
    }
}

/**
 * Previews the screen with a Buyers and a Sellers tab, the second active, and five sell orders on
 * the second page.
 */
@Composable
@Preview
fun PreviewMarketplaceHomeScreen() {
    val state = remember {
        MarketplaceHomeUiState(
            alertState = null,
            tokensAmount = 10000f,
            balance = "10,000",
            tabs = listOf(
                MarketplaceTabUiState(
                    type = MarketplaceOrderType.BUY,
                    title = uiTextRaw("Buyers"),
                    active = false,
                    onClick = { }
                ),
                MarketplaceTabUiState(
                    type = MarketplaceOrderType.SELL,
                    title = uiTextRaw("Sellers"),
                    active = true,
                    onClick = { }
                )
            ),
            actionButton = MarketplaceActionButtonUiState(
                title = uiTextRaw("Place an Order"),
                onClick = { }
            ),
            secondPageOrders = (1L..5L).map {
                // For it = 1 this gives price 16 and allocation 9 × 0.22 = 1.98; for it = 5, price
                // 48 and allocation 1.1. The price becomes tokensAmount and the allocation becomes
                // unitPrice.
                val price = (it + 1) * 8f
                val allocation = (10 - it) * 0.22f
                MarketplaceOrderUiState(
                    tokensAmount = price.formatPrice(0),
                    unitPrice = "${allocation.formatPrice(2)}€",
                    editable = false,
                    onClick = { },
                    onDeleteClick = { },
                    onEditClick = { },
                    data = MarketplaceOrder(
                        id = it,
                        type = MarketplaceOrderType.SELL,
                        tokensAmount = price,
                        unitPrice = allocation,
                        currency = Currency.forCode("EUR"),
                        isAnyAmount = false,
                        isMine = false
                    )
                )
            },
            secondPageSkeletons = listOf("skeleton_0", "skeleton_1"),
            onListRefresh = {  },
            onOrderAppeared = {  },
            onBottomSheetDismissed = { }
        )
    }
    // ForusTheme supplies the MaterialTheme colours and typography that the button and badge read.
    ForusTheme {
        MarketplaceHomeScreen(state, { })
    }
}
