/*
 * Abstract contract for the onboarding view model, which subclasses fill in by exposing the
 * current TokenOnboardingUiState as a state flow and TokenOnboardingUiEvent values as a plain
 * flow.
 */
package com.quasavio.ee.shared.us_token.presentation.onboarding

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

internal abstract class TokenOnboardingViewModel : BaseViewModel() {
    abstract val stateFlow: CommonStateFlow<TokenOnboardingUiState>
    abstract val eventFlow: CommonFlow<TokenOnboardingUiEvent>
}
