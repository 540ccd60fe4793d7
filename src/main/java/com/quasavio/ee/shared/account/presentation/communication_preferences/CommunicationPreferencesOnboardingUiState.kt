/*
 * Carries the click callbacks for the onboarding accept-all, customize and reject-all choices.
 */
package com.quasavio.ee.shared.account.presentation.communication_preferences

data class CommunicationPreferencesOnboardingUiState(
    val onAcceptAllClick: () -> Unit,
    val onCustomizeClick: () -> Unit,
    val onRejectAllClick: () -> Unit
)
