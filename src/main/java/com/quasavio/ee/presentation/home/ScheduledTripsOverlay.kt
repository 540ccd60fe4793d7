/*
 * Shows the Compose scheduled trips list inside a FrameLayout. show makes the layout visible, gets
 * a view model from the Koin root scope, keeps it for cleanup, and attaches a themed Compose view
 * that renders the view model's state. Back navigation from the screen and the view model's
 * navigate-back event both reach the caller's onNavigateUp. hide clears the view model, removes
 * the content and sets the layout to GONE.
 */
package com.quasavio.ee.presentation.home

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
import com.quasavio.ee.shared.trip.presentation.scheduled.list.ScheduledTripsUiEvent
import com.quasavio.ee.shared.trip.presentation.scheduled.list.ScheduledTripsViewModel
import com.quasavio.ee.trip.ui.scheduled.list.ScheduledTripsScreen

/**
 * Hosts the Compose-based scheduled trips list as an overlay view.
 *
 * [hide] clears the view model and removes the content.
 */
class ScheduledTripsOverlay
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private var viewModel: ScheduledTripsViewModel? = null

    // Nothing here hides the layout before show, but this stays false until Compose content is
    // added because childCount is zero.
    val isDisplayed: Boolean
        get() = visibility != GONE && childCount > 0

    fun show(
        onNavigateUp: () -> Unit,
    ) {
        visibility = VISIBLE

        val vm = AppComponent.koin.scopeRegistry.rootScope.get<ScheduledTripsViewModel>()
        viewModel = vm

        addComposeView {
            ForusTheme {
                val state by vm.stateFlow.collectAsState()

                ScheduledTripsScreen(
                    state = state,
                    onNavigateUp = onNavigateUp,
                )

                // Handle one-off events (e.g. navigation back triggered by ViewModel)
                LaunchedEffect(Unit) {
                    // Collection starts once when the content enters composition and stops when it
                    // leaves; events other than OnNavigateBack are ignored.
                    vm.eventFlow.collect { event ->
                        if (event is ScheduledTripsUiEvent.OnNavigateBack) {
                            onNavigateUp()
                        }
                    }
                }
            }
        }
    }

    fun hide() {
        viewModel?.clear()
        viewModel = null
        removeComposeViews()
        removeAllViews()
        visibility = GONE
    }
}
