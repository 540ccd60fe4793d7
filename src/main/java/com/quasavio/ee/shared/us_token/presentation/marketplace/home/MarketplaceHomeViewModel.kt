/*
 * Abstract view model contract for the marketplace home screen, publishing current UI state as a
 * state flow and separate events as another flow.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.home

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class MarketplaceHomeViewModel : BaseViewModel() {

	abstract val stateFlow: CommonStateFlow<MarketplaceHomeUiState>
	abstract val eventFlow: CommonFlow<MarketplaceHomeUiEvent>
}
