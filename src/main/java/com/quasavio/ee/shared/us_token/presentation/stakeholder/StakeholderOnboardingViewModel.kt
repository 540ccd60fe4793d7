/*
 * Contract of the onboarding screen, built on BaseViewModel: a state flow with the current step's
 * state and a flow of navigation events.
 */
package com.quasavio.ee.shared.us_token.presentation.stakeholder

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

internal abstract class StakeholderOnboardingViewModel : BaseViewModel() {
    abstract val stateFlow: CommonStateFlow<StakeholderOnboardingUiState>
    abstract val eventFlow: CommonFlow<StakeholderOnboardingUiEvent>
}
