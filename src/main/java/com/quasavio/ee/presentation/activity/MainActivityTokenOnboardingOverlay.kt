/*
 * Collects the token onboarding view model's events and turns each one into an activity action:
 * closing the onboarding overlay, showing a success alert, or opening a URL. The call suspends
 * until the event flow completes, so whatever launches it stays busy for that whole time.
 */
package com.quasavio.ee.presentation.activity

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.presentation.common.alert.TGAlert
import com.quasavio.ee.presentation.common.alert.TGAlertManager
import com.quasavio.ee.shared.us_token.presentation.onboarding.TokenOnboardingUiEvent
import com.quasavio.ee.shared.us_token.presentation.onboarding.TokenOnboardingViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class MainActivityTokenOnboardingOverlay(
    private val viewModel: TokenOnboardingViewModel,
    private val activity: MainActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.eventFlow.collect(
            object : FlowCollector<TokenOnboardingUiEvent> {
                override suspend fun emit(event: TokenOnboardingUiEvent) {
                    // Only these three event types trigger an action, and any other event is
                    // ignored.
                    if (event is TokenOnboardingUiEvent.OnNavigateBack) {
                        activity.removeTokenOnboardingOverlay()
                    } else if (event is TokenOnboardingUiEvent.OnRegistrationSuccess) {
                        // On success, the overlay is removed first and then a success message is
                        // shown through the global alert manager.
                        activity.removeTokenOnboardingOverlay()
                        TGAlertManager.show(TGAlert.Message(R.string.tokens_onboarding_success_message))
                    } else if (event is TokenOnboardingUiEvent.OnNavigateToUrl) {
                        // Opening a URL leaves the onboarding overlay in place.
                        activity.navController.navigateToUrl(event.url)
                    }
                }
            },
        )
    }
}
