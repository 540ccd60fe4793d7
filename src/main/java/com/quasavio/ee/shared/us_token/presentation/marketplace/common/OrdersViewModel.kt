/*
 * Abstract base that requires each concrete orders view model to publish its OrdersUiState through
 * a CommonStateFlow.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.common

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class OrdersViewModel : BaseViewModel() {
    abstract val stateFlow: CommonStateFlow<OrdersUiState>
}
