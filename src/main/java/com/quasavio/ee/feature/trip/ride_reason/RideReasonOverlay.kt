/*
 * Shows the ride-reason picker for a company as an overlay and reports which path the user takes.
 * show makes the view visible, gets a RideReasonViewModel from the Koin container with the company
 * id as its parameter, keeps it in a field and hosts Compose content that observes its state.
 * Depending on that state, the content shows nothing, reports that no reason is needed or displays
 * the reasons. hide tears down the Compose content, clears the view model and drops the reference,
 * so each show is meant to be paired with one hide.
 */
package com.quasavio.ee.feature.trip.ride_reason

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.quasavio.ee.AppComponent
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.presentation.addComposeView
import com.quasavio.ee.presentation.removeComposeViews
import com.quasavio.ee.shared.trip.presentation.ride_reason.RideReasonViewModel
import com.quasavio.ee.trip.ui.ride_reason.RideReasonRoute
import org.koin.core.parameter.parametersOf

/**
 * This class facilitates showing [RideReasonRoute] as an overlay view.
 */
class RideReasonOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /**
     * Held only so hide can clear it. It is null before the first show and after each hide.
     */
    private var viewModel: RideReasonViewModel? = null

    init {
        visibility = GONE
    }

    val isDisplayed get() = visibility != GONE && childCount > 0

    fun show(
        companyId: Long,
        onNavigateUp: () -> Unit,
        onDisplayingReasons: () -> Unit,
        onReasonConfirmed: (reasonId: Long, comment: String?) -> Unit,
        onReasonNotRequired: () -> Unit,
    ) {
        visibility = VISIBLE
        val viewModel = AppComponent.koin.get<RideReasonViewModel> {
            parametersOf(companyId)
        }
        this.viewModel = viewModel
        addComposeView {
            ForusTheme {
                val state by viewModel.stateFlow.collectAsState()
                // With loading true nothing is drawn and no callback fires. With loading false and
                // no items, onReasonNotRequired fires. With loading false and items present,
                // onDisplayingReasons fires and the route is drawn.
                if (state.loading || state.items.isEmpty()) {
                    if (!state.loading)
                        // LaunchedEffect(Unit) runs once each time this branch enters composition,
                        // so later recompositions in the same branch do not repeat the callback.
                        LaunchedEffect(Unit) {
                            onReasonNotRequired()
                        }
                } else {
                    // As above, this fires once when the list first appears, not on every state
                    // change while it stays shown.
                    LaunchedEffect(Unit) {
                        onDisplayingReasons()
                    }
                    RideReasonRoute(
                        viewModel = viewModel,
                        onNavigateUp = onNavigateUp,
                        onReasonConfirmed = onReasonConfirmed,
                        onReasonNotRequired = onReasonNotRequired,

                        )
                }
            }
        }
    }

    fun hide() {
        removeComposeViews()
        removeAllViews()
        visibility = GONE
        // Clearing the view model before dropping the reference lets it end its work. The
        // null-safe call means it does nothing when hide runs without a prior show.
        viewModel?.clear()
        viewModel = null
    }
}
