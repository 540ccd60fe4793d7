/*
 * Contract an active trip screen binds to: state, event and loading streams to observe, plus
 * callbacks for route edits, cancellation and trip updates. The waypoint overload of
 * onChangeRouteClick and onConfirmChangeRouteClick line up with the PromptConfirmRouteChange
 * event, and onCancelReasonClick and onConfirmPaidCancel take the same reason pair that
 * PromptConfirmPaidCancel carries.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.feature.trip.domain.model.RouteWaypoint
import com.quasavio.ee.shared.feature.trip.domain.model.TripState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

abstract class ActiveTripViewModel : BaseViewModel() {
    abstract val uiStateFlow: StateFlow<ActiveTripUiState>
    abstract val eventFlow: Flow<ActiveTripUiEvent>
    abstract val loadingFlow: StateFlow<Boolean>
    abstract val tripId: Long
    abstract val multiStepRouteAllowed: Boolean
    abstract val tipsAllowed: Boolean

    abstract fun onVisitedPoint(id: Long)
    abstract fun onChangeRouteClick()
    /**
     * Overload taking the edited route, distinct from the no-argument version above.
     */
    abstract fun onChangeRouteClick(waypoints: List<RouteWaypoint>)
    abstract fun onConfirmChangeRouteClick(waypoints: List<RouteWaypoint>)
    abstract fun onCancelReasonClick(reasonId: Int, reasonMessage: String)
    abstract fun onConfirmPaidCancel(reasonId: Int, reasonMessage: String)
    abstract fun onTripUpdated()
    abstract fun handleState(state: TripState)
}
