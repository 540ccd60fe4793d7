/*
 * Shows a Compose date/time picker inside a FrameLayout that starts hidden. show makes the layout
 * visible, gets a view model from the Koin root scope with the optional preselected date, keeps it
 * for later cleanup, and attaches a themed Compose view that renders the view model's state. The
 * caller's callbacks receive back navigation and the chosen date/time. hide clears that view
 * model, removes the content and hides the layout again.
 */
package com.quasavio.ee.presentation.home

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.quasavio.ee.AppComponent
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.presentation.addComposeView
import com.quasavio.ee.presentation.removeComposeViews
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.trip.presentation.scheduled.datetime.ScheduledTripDateTimeViewModel
import com.quasavio.ee.trip.ui.scheduled.add.ScheduledTripDateTimeScreen
import org.koin.core.parameter.parametersOf

/**
 * Hosts the Compose-based scheduled date/time screen as an overlay view.
 *
 * Hidden until [show] is called; [hide] clears the view model and removes the content.
 */
class ScheduledDateTimeOverlay
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private var viewModel: ScheduledTripDateTimeViewModel? = null

    // True only while the layout is visible and holds at least one child, so it reads false after
    // hide.
    val isDisplayed: Boolean
        get() = visibility != GONE && childCount > 0

    init {
        visibility = GONE
    }

    fun show(
        selectedDateMs: Long?,
        onNavigateUp: () -> Unit,
        onNavigateNext: (selectedDateTimeMs: Long, dateTimeTitle: UiText) -> Unit,
    ) {
        visibility = VISIBLE

        // selectedDateMs is passed as the view model's injection parameter and may be null.
        val vm: ScheduledTripDateTimeViewModel = AppComponent.koin.scopeRegistry.rootScope.get {
            parametersOf(selectedDateMs)
        }
        viewModel = vm

        addComposeView {
            ForusTheme {
                val state by vm.stateFlow.collectAsState()

                // Edit mode is on only when a date was passed to show; on continue, the state
                // collected at click time supplies the time and title.
                ScheduledTripDateTimeScreen(
                    state = state,
                    isEditMode = selectedDateMs != null,
                    onNavigateUp = onNavigateUp,
                    onContinueClick = {
                        onNavigateNext(state.selectedDateTimeMs, state.dateTimeTitle)
                    },
                )
            }
        }
    }

    fun hide() {
        viewModel?.clear()
        viewModel = null
        // Removing all views afterwards leaves childCount at zero, which isDisplayed depends on.
        removeComposeViews()
        removeAllViews()
        visibility = GONE
    }
}
