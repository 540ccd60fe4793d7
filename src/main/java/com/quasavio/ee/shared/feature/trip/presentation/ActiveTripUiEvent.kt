/*
 * One-off signals the active trip view model exposes through eventFlow, covering navigation,
 * errors and confirmation prompts that need a user reply.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.feature.trip.domain.model.RouteWaypoint

sealed class ActiveTripUiEvent {
    /**
     * Plain classes rather than data classes, so two events carrying the same route never compare
     * equal.
     */
    class NavigateToTripRoute(val route: List<RouteWaypoint>) : ActiveTripUiEvent()
    class Error(val message: UiText?) : ActiveTripUiEvent()
    class RouteChangeError(val message: UiText?) : ActiveTripUiEvent()
    class RouteChanged(val route: List<RouteWaypoint>) : ActiveTripUiEvent()
    /**
     * Pairs the proposed route with its price text, shown before the change is confirmed.
     */
    class PromptConfirmRouteChange(
        val route: List<RouteWaypoint>,
        val price: String
    ) : ActiveTripUiEvent()
    /**
     * Keeps reasonId and reason together so they can be handed back as the same pair
     * onConfirmPaidCancel takes.
     */
    class PromptConfirmPaidCancel(
        val reasonId: Int,
        val reason: String,
        val chargePrice: String
    ) : ActiveTripUiEvent()
    data object NavigateToHome : ActiveTripUiEvent()
    data object NavigateToTokens : ActiveTripUiEvent()
}
