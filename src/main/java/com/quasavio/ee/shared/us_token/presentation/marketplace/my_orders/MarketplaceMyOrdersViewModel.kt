/*
 * Declares the contract a concrete my-orders view model fulfils: it exposes navigation events
 * through eventFlow and the screen state through stateFlow for the view to collect.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.my_orders

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class MarketplaceMyOrdersViewModel : BaseViewModel() {

    abstract val eventFlow: CommonFlow<MarketplaceMyOrdersUiEvent>
    abstract val stateFlow: CommonStateFlow<MarketplaceMyOrdersUiState>
}
