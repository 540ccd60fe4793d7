/*
 * Drives the auto-search screen by turning trip events into UI state. On construction it
 * subscribes to getTripEventsFlow. A driver-request event switches the screen to
 * RequestingUiState, and a rejection or timeout switches it back to SearchingUiState. Events for
 * other trip ids, and event types without a branch, leave the state untouched. Every write goes
 * through the private MutableStateFlow, which callers see only as the read-only stateFlow.
 */
package com.quasavio.ee.shared.trip.presentation.auto_search

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.trip.domain.model.OnRequestRejected
import com.quasavio.ee.shared.trip.domain.model.OnRequestTimeout
import com.quasavio.ee.shared.trip.domain.model.OnRequestingDriver
import com.quasavio.ee.shared.trip.domain.use_case.GetTripEventsFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

class AutoSearchViewModelImpl(
    private val tripId: Long,
    private val getTripEventsFlow: GetTripEventsFlow,
    private val log: Logger,
) : AutoSearchViewModel() {

    private val searchingText = uiTextResource("trip_autosearch_searching_message")
    private val requestingText = uiTextResource("trip_autosearch_requesting_message")

    /**
     * Starts in the searching state, so the UI shows the searching message before any event
     * arrives.
     */
    private val mStateFlow = MutableStateFlow<AutoSearchUiState>(SearchingUiState(searchingText))
    override val stateFlow: CommonStateFlow<AutoSearchUiState> = mStateFlow.cStateFlow()

    // region Initialization

    init {
        // Property initializers run before this block, in declaration order, so mStateFlow and
        // both texts exist before any handler can fire.
        observeEvents()
    }

    // endregion

    // region Events Handling

    private fun observeEvents() {
        // Collection runs in the base class scope and stops only when that scope is cancelled.
        getTripEventsFlow()
            .onEach { event ->
                when (event) {
                    is OnRequestingDriver -> {
                        onRequestingDriver(event)
                    }

                    is OnRequestRejected -> {
                        onRequestRejected(event)
                    }

                    is OnRequestTimeout -> {
                        onRequestTimeout(event)
                    }

                    else -> Unit
                }
            }
            .launchIn(scope)
    }

    private fun onRequestingDriver(event: OnRequestingDriver) {
        // The stream is not filtered by trip, so each handler drops foreign events; for example,
        // an event with tripId 7 is ignored when this screen was built for trip 5.
        if (event.tripId != tripId) return

        log.i { "OnRequestingDriver event received." }

        // The previous state is discarded, and only the event's small photo urls, driver name and
        // driver location are carried into the new state.
        mStateFlow.update {
            RequestingUiState(
                carPhotoUrl = event.carPhotoSmallUrl,
                driverPhotoUrl = event.driverPhotoSmallUrl,
                driverName = event.driverName,
                driverLocation = event.driverLocation,
                statusText = requestingText,
            )
        }
    }

    private fun onRequestRejected(event: OnRequestRejected) {
        if (event.tripId != tripId) return

        log.i { "OnRequestRejected event received." }

        // A rejection, like a timeout below, returns the screen to searching, where it waits for
        // the next driver request.
        mStateFlow.update {
            SearchingUiState(searchingText)
        }
    }

    private fun onRequestTimeout(event: OnRequestTimeout) {
        if (event.tripId != tripId) return

        log.i { "OnRequestTimeout event received." }

        mStateFlow.update {
            SearchingUiState(searchingText)
        }
    }

    // endregion
}
