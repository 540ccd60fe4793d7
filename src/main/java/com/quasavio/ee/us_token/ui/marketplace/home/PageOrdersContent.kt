package com.quasavio.ee.us_token.ui.marketplace.home

import androidx.compose.foundation.lazy.LazyListScope

import com.quasavio.ee.shared.us_token.presentation.marketplace.home.MarketplaceHomeUiState
import com.quasavio.ee.us_token.ui.marketplace.components.ordersList

/**
 * Page 0 gets the first page's orders and skeletons, and every other index gets the second page's.
 * The buy or sell title is never used.
 */
internal class PageOrdersContent(
    private val page: Int,
    private val state: MarketplaceHomeUiState,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) = scope.ordersList(
        orders = if (page == 0) state.firstPageOrders else state.secondPageOrders,
        skeletons = if (page == 0) state.firstPageSkeletons else state.secondPageSkeletons,
        useTypeAmountTitle = false,
    )
}
