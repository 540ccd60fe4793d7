/*
 * Holds a composable lambda that renders the onboarding screen with a state whose accept,
 * customize and reject callbacks all do nothing.
 */
package com.quasavio.ee.account.ui.communication_preferences

import androidx.compose.runtime.Composable
import com.quasavio.ee.shared.account.presentation.communication_preferences.CommunicationPreferencesOnboardingUiState

internal val communicationPreferencesOnboardingSample: @Composable () -> Unit = { CommunicationPreferencesOnboardingScreen(
	CommunicationPreferencesOnboardingUiState(
		onAcceptAllClick = {},
		onCustomizeClick = {},
		onRejectAllClick = {}
	)
)
}
