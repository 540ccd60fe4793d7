/*
 * Sets out what an order-form view model must expose: amount and price fields, a state stream and
 * an event stream.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.create_order

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class MarketplaceCreateOrderViewModel : BaseViewModel() {
    /**
     * Amount and price are separate field states, not part of the stateFlow snapshot.
     */
    abstract val amount: TextFieldUiState
    abstract val price: TextFieldUiState
    abstract val stateFlow: CommonStateFlow<MarketplaceCreateOrderUiState>
    /**
     * Carries one-shot events such as OnNavigateBack.
     */
    abstract val eventFlow: CommonFlow<MarketplaceCreateOrderUiEvent>
}
