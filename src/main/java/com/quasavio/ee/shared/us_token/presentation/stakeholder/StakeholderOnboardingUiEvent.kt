/*
 * One-time navigation events: open the token registry at a given URL, or go back.
 */
package com.quasavio.ee.shared.us_token.presentation.stakeholder

sealed class StakeholderOnboardingUiEvent {
    data class OnNavigateToTokenRegistry(val url: String) : StakeholderOnboardingUiEvent()
    data object OnNavigateBack : StakeholderOnboardingUiEvent()
}
