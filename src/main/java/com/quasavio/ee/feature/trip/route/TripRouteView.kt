package com.quasavio.ee.feature.trip.route

import android.content.Context
import android.widget.FrameLayout
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.presentation.addComposeView
import com.quasavio.ee.presentation.removeComposeViews
import com.quasavio.ee.shared.feature.location.presentation.trip_route.TripRouteViewModel
import com.quasavio.ee.trip.ui.route.TripRouteScreen

/**
 * Hosts the Compose route editor (waypoints and address suggestions) in a classic view
 * hierarchy. setup composes it for one view model; clear drops that composition.
 */
class TripRouteView(context: Context) : FrameLayout(context) {

    fun setup(
        viewModel: TripRouteViewModel,
        onBackClicked: () -> Unit,
        onSetOnMapClicked: () -> Unit,
    ) {
        clear()
        addComposeView {
            ForusTheme {
                TripRouteScreen(
                    stateFlow = viewModel.stateFlow,
                    waypointsFlow = viewModel.waypointsFlow,
                    onNavigateUp = onBackClicked,
                    onChooseOnMapClicked = onSetOnMapClicked,
                )
            }
        }
    }

    fun clear() {
        removeComposeViews()
    }
}
