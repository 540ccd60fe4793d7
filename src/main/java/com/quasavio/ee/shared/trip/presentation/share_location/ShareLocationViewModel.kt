/*
 * Abstract share-location view model whose only contract is the state flow that implementations
 * supply.
 */
package com.quasavio.ee.shared.trip.presentation.share_location

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class ShareLocationViewModel : BaseViewModel() {
  abstract val stateFlow: CommonStateFlow<ShareLocationUiState>
}
