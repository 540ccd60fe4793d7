/*
 * Immutable screen state for the marketplace home: optional sheet, alert and captcha overlays,
 * balance and token figures, the tab list, two pages of orders with skeleton placeholders, and
 * callbacks the UI calls back into. The active tab is not stored; both derived properties search
 * the supplied tabs for the one flagged active.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.home

import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.core.presentation.alert.AlertUiState
import com.quasavio.ee.shared.core.presentation.security.CaptchaUiState
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceActionButtonUiState
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceOrderUiState

data class MarketplaceHomeUiState(
	val orderSheetState: MarketplaceOrderSheetState? = null,
	val alertState: AlertUiState? = null,
	val captchaState: CaptchaUiState? = null,
	val tokensAmount: Float = 0f,
	val currency: Currency = Currency.none,
	val balance: String = "",
	val tabs: List<MarketplaceTabUiState>,
	val actionButton: MarketplaceActionButtonUiState,
	val firstPageOrders: List<MarketplaceOrderUiState> = emptyList(),
	val secondPageOrders: List<MarketplaceOrderUiState> = emptyList(),
	val firstPageSkeletons: List<String> = emptyList(),
	val secondPageSkeletons: List<String> = emptyList(),
	val unreadMessagesCount: Int = 0,
	val onMessagesClick: () -> Unit = {},
	val onBottomSheetDismissed: () -> Unit = {},
	val onOrderAppeared: (orderId: Long) -> Unit = {},
	val onListRefresh: () -> Unit = {},
) {

	// Throws NoSuchElementException when no tab is active, and returns the first match when
	// several are.
	val activeTab: MarketplaceTabUiState
		get() = tabs.first(MarketplaceTabUiState::active)

	// Returns -1 when no tab is active, where activeTab would throw instead.
	val activeTabIndex: Int
		get() = tabs.indexOfFirst(MarketplaceTabUiState::active)
}
