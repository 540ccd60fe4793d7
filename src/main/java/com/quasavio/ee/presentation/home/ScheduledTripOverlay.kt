/*
 * Hosts the scheduled-trip Compose screen as an overlay on the map, getting a view model from Koin
 * on each full show call and passing its state and one-shot events to navigation callbacks
 * supplied by the caller. changeDateTime, changeRoute and routeLine read the stored view model and
 * do nothing until that show call has run. When the view model asks for a ride reason, a
 * RideReasonOverlay is stacked as the last child and removed on confirm, skip or back. hide(true)
 * clears the view model and all children, while hide(false) only sets GONE so that show() can
 * reveal the same content again.
 */
package com.quasavio.ee.presentation.home

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.quasavio.ee.AppComponent
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.feature.trip.ride_reason.RideReasonOverlay
import com.quasavio.ee.presentation.addComposeView
import com.quasavio.ee.presentation.removeComposeViews
import com.quasavio.ee.shared.trip.domain.model.ScheduledAddress
import com.quasavio.ee.shared.trip.presentation.scheduled.add.CreateScheduledTripConfig
import com.quasavio.ee.shared.trip.presentation.scheduled.add.CreateScheduledTripUiEvent
import com.quasavio.ee.shared.trip.presentation.scheduled.add.CreateScheduledTripViewModel
import com.quasavio.ee.trip.ui.scheduled.add.ScheduledTripScreen
import org.koin.core.parameter.parametersOf

/**
 * Scheduled trip UI host.
 * Renders [ScheduledTripScreen] as a Compose overlay on top of the Map (FrameLayout).
 */
class ScheduledTripOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private var viewModel: CreateScheduledTripViewModel? = null

    /**
     * Needs both a view model and at least one child, so it turns false after hide(true).
     */
    val isInitialized: Boolean get() = viewModel != null && childCount > 0
    /**
     * False while GONE, and also false when visible but holding no children.
     */
    val isDisplayed: Boolean get() = visibility != GONE && childCount > 0
    val routeLine: String? get() = viewModel?.stateFlow?.value?.route?.line

    /**
     * Only restores visibility after hide(false); it builds nothing, so after hide(true) it
     * reveals an empty layout.
     */
    fun show() {
        visibility = VISIBLE
    }

    fun show(
        config: CreateScheduledTripConfig,
        renderRoute: (polyline: String) -> Unit,
        onNavigateUp: () -> Unit,
        onNavigateToAddCreditCard: () -> Unit,
        onNavigateToCreditCardDetails: (cardId: Long) -> Unit,
        onNavigateToDateTime: (selectedTimeMs: Long) -> Unit,
        onNavigateToScheduledTrips: () -> Unit,
    ) {
        visibility = VISIBLE
        // parametersOf hands config to the Koin definition, and the instance is stored so the
        // public forwarding methods can reach its state.
        val vm = AppComponent.koin.get<CreateScheduledTripViewModel> { parametersOf(config) }
        viewModel = vm

        addComposeView {
            ForusTheme {
                val uiState by vm.stateFlow.collectAsState()

                ScheduledTripScreen(
                    state = uiState,
                    onNavigateUp = onNavigateUp,
                    onNavigateToAddCreditCard = onNavigateToAddCreditCard,
                )

                // Keyed on the line, so the effect restarts on each change and renderRoute runs
                // once per distinct non-null line; a null line draws nothing.
                LaunchedEffect(uiState.route.line) {
                    uiState.route.line?.let { renderRoute(it) }
                }

                // The Unit key starts the collector once for this composition, and it stops when
                // the compose view leaves the composition.
                LaunchedEffect(Unit) {
                    vm.eventFlow.collect { event ->
                        when (event) {
                            is CreateScheduledTripUiEvent.OnNavigateBack -> onNavigateUp()
                            is CreateScheduledTripUiEvent.OnNavigateToDateTime -> {
                                onNavigateToDateTime(event.selectedDateTimeMs)
                            }
                            is CreateScheduledTripUiEvent.OnNavigateToScheduledTrips -> {
                                onNavigateToScheduledTrips()
                            }
                            is CreateScheduledTripUiEvent.OnNavigateToCreditCardDetails -> {
                                onNavigateToCreditCardDetails(event.cardId)
                            }
                            is CreateScheduledTripUiEvent.OnNavigateToRideReason -> {
                                // Handled inside this overlay instead of being passed to a caller
                                // callback.
                                showRideReasonScreen(event.companyId)
                            }
                        }
                    }
                }
            }
        }
    }

    /** Forwards a newly selected date and time to the current state. */
    fun changeDateTime(dateTimeMs: Long) {
        // The safe-call chain makes this a no-op while no view model is held.
        viewModel?.stateFlow?.value?.changeDateTime?.invoke(dateTimeMs)
    }

    /** Forwards updated waypoints to the current state. */
    fun changeRoute(waypoints: List<ScheduledAddress>) {
        viewModel?.stateFlow?.value?.changeRoute?.invoke(waypoints)
    }

    fun hide(dispose: Boolean) {
        // The ride reason layer is removed first, then the view model is cleared and the compose
        // views and any remaining children are dropped.
        if (dispose) {
            // Hide active ride reason screen if still showing
            if (childCount > 0) {
                // Only the last child is checked because showRideReasonScreen appends the overlay
                // after the compose view.
                val rideReasonOverlay = getChildAt(childCount - 1) as? RideReasonOverlay
                rideReasonOverlay?.let { hideRideReasonScreen(it) }
            }
            viewModel?.clear()
            viewModel = null
            removeComposeViews()
            removeAllViews()
        }
        visibility = GONE
    }

    /**
     * Show the RideReason overlay on top of the ScheduledTripScreen composable.
     */
    private fun showRideReasonScreen(companyId: Long) {
        val rideReasonOverlay = RideReasonOverlay(context)
        addView(
            rideReasonOverlay,
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
        )
        rideReasonOverlay.apply {
            // Consumes touches and focus so input does not reach the scheduled-trip screen
            // beneath.
            isClickable = true
            isFocusable = true
            isFocusableInTouchMode = true
        }

        // On confirm the layer is hidden before the reason is forwarded; on skip, null reason and
        // note are forwarded before hiding.
        rideReasonOverlay.show(
            companyId = companyId,
            onNavigateUp = { hideRideReasonScreen(rideReasonOverlay) },
            onDisplayingReasons = {},
            onReasonConfirmed = { tripReasonId, note ->
                hideRideReasonScreen(rideReasonOverlay)
                // Forward the RideReason confirmation back to ScheduledTripScreen ViewModel
                viewModel?.stateFlow?.value?.onRideReasonConfirmed?.invoke(tripReasonId, note)
            },
            onReasonNotRequired = {
                // Forward the skip action back to ScheduledTripScreen ViewModel
                viewModel?.stateFlow?.value?.onRideReasonConfirmed?.invoke(null, null)
                hideRideReasonScreen(rideReasonOverlay)
            },
        )
    }

    private fun hideRideReasonScreen(overlay: RideReasonOverlay) {
        overlay.hide()
        // The parent check lets this run twice for one overlay, for example from a callback and
        // from hide(true), without a second removeView.
        if (overlay.parent != null) {
            removeView(overlay)
        }
    }
}
