/*
 * Describes one marketplace tab for an order type: its title, whether it is active, and its click
 * callback.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.home

import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType

data class MarketplaceTabUiState(
    val type: MarketplaceOrderType,
    val title: UiText,
    val active: Boolean,
    val onClick: () -> Unit
)
