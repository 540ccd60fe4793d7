/*
 * Holds one immutable snapshot of what the order form shows, together with the callbacks the view
 * calls to dismiss or pick a type and to flip the any-amount flag.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.create_order

import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceActionButtonUiState
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceRequirementsAlertState

/**
 * Balance and currency arrive as ready strings, and requirementsAlertState defaults to null when
 * no alert is supplied.
 */
data class MarketplaceCreateOrderUiState(
    val title: UiText,
    val balance: String,
    val currencyCode: String,
    val type: MarketplaceOrderType,
    val showTypeDropdown: Boolean,
    val isAnyAmountVisible: Boolean,
    val anyAmount: Boolean,
    val typeButton: MarketplaceActionButtonUiState,
    val createButton: MarketplaceActionButtonUiState,
    val requirementsAlertState: MarketplaceRequirementsAlertState? = null,
    val onTypeDismissRequest: () -> Unit,
    val onTypeSelected: (MarketplaceOrderType) -> Unit,
    val onAnyAmountToggle: () -> Unit,
)
