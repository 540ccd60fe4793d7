/*
 * Declares the view-model contract: implementations expose onboarding screen state as an
 * observable state flow.
 */
package com.quasavio.ee.shared.delivery.presentation.onboarding

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class DeliveryOnboardingViewModel : BaseViewModel() {
  abstract val stateFlow: CommonStateFlow<DeliveryOnboardingUiState>
}
