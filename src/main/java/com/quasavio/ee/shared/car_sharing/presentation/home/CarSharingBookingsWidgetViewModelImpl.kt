/*
 * Keeps a bookings widget's UI state in sync with a stream of booking summaries, and turns a tap
 * on any booking group into a one-shot external-browser navigation event. Observation starts in
 * init. Each distinct summary is mapped to group states whose click handler is navigateToBookings.
 * That handler sends an analytics event when a username is available, builds an authorized URL and
 * stores the destination in the same state flow. The UI acknowledges the event through
 * onNavigationEventHandled, which clears it so the destination is not delivered again.
 */
package com.quasavio.ee.shared.car_sharing.presentation.home

import com.quasavio.ee.shared.account.domain.use_case.GetUsername
import com.quasavio.ee.shared.car_sharing.domain.model.BookingGroup
import com.quasavio.ee.shared.car_sharing.domain.model.BookingsSummary
import com.quasavio.ee.shared.car_sharing.domain.use_case.CarSharingAnalyticsUseCase
import com.quasavio.ee.shared.car_sharing.domain.use_case.CarSharingTokenUseCase
import com.quasavio.ee.shared.car_sharing.domain.use_case.GetBookingsSummaryFlow
import com.quasavio.ee.shared.car_sharing.presentation.ViewModelEvent
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

internal class CarSharingBookingsWidgetViewModelImpl(
    private val getBookingsSummary: GetBookingsSummaryFlow,
    private val carSharingTokenUseCase: CarSharingTokenUseCase,
    private val getPhoneNumber: GetUsername,
    private val analytics: CarSharingAnalyticsUseCase,
    private val isDebugBuild: Boolean
) : CarSharingBookingsWidgetViewModel() {

    /**
     * The state starts with no groups and no pending navigation. Every change goes through update,
     * which retries on contention, so the summary handler and the navigation code cannot overwrite
     * each other's fields.
     */
    private val mStateFlow = MutableStateFlow(
        CarSharingBookingsWidgetUiState(
            groups = listOf(),
            navigationEvent = null
        )
    )

    override val stateFlow: CommonStateFlow<CarSharingBookingsWidgetUiState> = mStateFlow.cStateFlow()

    init {
        observeBookingsSummary()
    }

    private fun observeBookingsSummary() {
        // distinctUntilChanged drops summaries equal to the previous one, so a repeated emission
        // does not rebuild the group list. Collection runs in the base class's scope.
        getBookingsSummary()
            .distinctUntilChanged()
            .onEach { handleBookingsSummary(it) }
            .launchIn(scope)
    }

    private fun handleBookingsSummary(summary: BookingsSummary) {
        // Only groups are replaced here; copy keeps any pending navigationEvent intact.
        mStateFlow.update { currentState ->
            currentState.copy(
                groups = summary.groups.map { it.toUiState() }
            )
        }
    }

    private fun BookingGroup.toUiState(): CarSharingBookingGroupState {
        return CarSharingBookingGroupState(
            status = status,
            count = count,
            onClicked = ::navigateToBookings
        )
    }

    internal fun navigateToBookings() {
        getPhoneNumber()?.let { analytics.sendWebOpenedEvent(phoneNumber = it) }
        val url = if (isDebugBuild) "https://prelive.autolevi.eu/transactions/#renter-tab"
        else "https://autolevi.ee/tehingud/#renter-tab"

        val authorizedUrl = carSharingTokenUseCase.getAuthorizedUrl(url)
        navigateTo(CarSharingBookingsWidgetNavigationDestination.ExternalBrowser(authorizedUrl))
    }

    private fun navigateTo(destination: CarSharingBookingsWidgetNavigationDestination) {
        mStateFlow.update { currentState ->
            currentState.copy(
                navigationEvent = ViewModelEvent.UniqueEvent(destination, ::onNavigationEventHandled)
            )
        }
    }

    internal fun onNavigationEventHandled() {
        mStateFlow.update { currentState ->
            currentState.copy(navigationEvent = null)
        }
    }
}
