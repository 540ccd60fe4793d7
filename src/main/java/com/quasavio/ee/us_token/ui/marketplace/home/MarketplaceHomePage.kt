package com.quasavio.ee.us_token.ui.marketplace.home

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.quasavio.ee.shared.us_token.presentation.marketplace.home.MarketplaceHomeUiState

/**
 * One pager page. Page 0 uses the first list state, every other page the second. The top padding
 * equals the header height, so the first row starts below the header drawn over the pager.
 */
@Composable
internal fun MarketplaceHomePage(
    page: Int,
    firstPageListState: LazyListState,
    secondPageListState: LazyListState,
    listHeaderHeight: Dp,
    state: MarketplaceHomeUiState,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = if (page == 0) firstPageListState else secondPageListState,
        contentPadding = PaddingValues(start = 0.dp, top = listHeaderHeight, end = 0.dp, bottom = 16.dp),
        content = PageOrdersContent(page = page, state = state),
    )
}

/**
 * The key of the last visible row when it is an order (order keys are Long ids); null for no rows
 * or a skeleton row (String key).
 */
internal fun LazyListState.visibleOrderId(): Long? = layoutInfo.visibleItemsInfo.lastOrNull()?.key as? Long
