/*
 * Handles delivery onboarding states once loading is over: it stops the home delivery button
 * spinner, logs analytics, sends a navigation event, then clears the onboarding view model and
 * cancels the agreement-waiting job held in the shared reference.
 */
package com.quasavio.ee.shared.home.presentation

import com.quasavio.ee.shared.delivery.presentation.onboarding.DeliveryOnboardingUiState
import com.quasavio.ee.shared.delivery.presentation.onboarding.DeliveryOnboardingViewModel

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector

internal class DeliveryClickedCollector(
    private val viewModel: HomeViewModelImpl,
    private val deliveryOnboardingViewModel: DeliveryOnboardingViewModel,
    private val agreementAwaitJob: Ref.ObjectRef<Job>,
) : FlowCollector<DeliveryOnboardingUiState> {
    override suspend fun emit(value: DeliveryOnboardingUiState) {
        // Only a loading flag of true is skipped, so a null flag counts as finished.
        if (value.loading != true) {
            viewModel.updateDeliveryButtonLoadingState(false)
            viewModel.logDeliveryServiceOpenedAnalyticsEvent(
                value.isOnboardingDone,
            )
            // A null or false isOnboardingDone both lead to onboarding.
            if (value.isOnboardingDone == true)
                viewModel.eventChannel.send(
                    HomeUiEvent.NavigateToDeliveryTripRoute,
                )
            else
                viewModel.eventChannel.send(
                    HomeUiEvent.NavigateToDeliveryOnboarding,
                )
            deliveryOnboardingViewModel.clear()
            agreementAwaitJob.element?.cancel()
        }
    }
}
