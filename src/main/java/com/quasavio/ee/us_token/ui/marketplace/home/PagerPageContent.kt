/*
 * Renders one pager page as a full-size lazy column of orders. Page 0 uses the first page's list
 * state and every other index uses the second's. The top padding equals the current header height,
 * and PageOrdersContent supplies the items for the same page.
 */
package com.quasavio.ee.us_token.ui.marketplace.home

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.quasavio.ee.shared.us_token.presentation.marketplace.home.MarketplaceHomeUiState

private class PagerPageContent(
    private val firstPageListState: LazyListState,
    private val secondPageListState: LazyListState,
    private val listHeaderHeightState: State<Dp>,
    private val state: MarketplaceHomeUiState,
) : @Composable (PagerScope, Int) -> Unit {
    @Composable
    override fun invoke(
        pagerScope: PagerScope,
        page: Int,
    ) {
        // Separate states let each page keep its own scroll position.
        val listState = if (page == 0) firstPageListState else secondPageListState
        // Reading listHeaderHeightState.value in composition recomposes the page whenever the
        // header height changes.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding =
                PaddingValues(
                    start = 0.dp,
                    top = listHeaderHeightState.value,
                    end = 0.dp,
                    bottom = 16.dp,
                ),
            content = PageOrdersContent(page = page, state = state),
        )
    }
}
