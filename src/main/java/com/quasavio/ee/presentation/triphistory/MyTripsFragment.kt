/*
 * Hosts the trip history Compose screen inside a plain frame that is created in onCreateView and
 * filled in onViewCreated. The view model comes from the Koin root scope in onCreate, where its
 * event flow is also collected, so opening a trip's details is handled for the fragment's whole
 * life rather than per view. The composable reads UI state straight from the view model's
 * stateFlow. onDestroyView strips out the Compose content so the next view starts empty.
 */
package com.quasavio.ee.presentation.triphistory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import com.quasavio.ee.AppComponent
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.presentation.BaseFragment
import com.quasavio.ee.presentation.addComposeView
import com.quasavio.ee.presentation.removeComposeViews
import com.quasavio.ee.shared.feature.trip.presentation.TripHistoryUiEvent
import com.quasavio.ee.shared.feature.trip.presentation.TripHistoryUiState
import com.quasavio.ee.shared.feature.trip.presentation.TripHistoryViewModel
import com.quasavio.ee.trip.ui.history.TripsHistoryScreen
import com.quasavio.ee.util.log.L
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class MyTripsFragment : BaseFragment() {

    companion object {
        const val TAG = "MyTripsFragment"
        fun create() = MyTripsFragment()
    }

    /**
     * This is assigned in onCreateView. Reading it in onViewCreated or onDestroyView before that
     * assignment throws, because it is lateinit.
     */
    private lateinit var containerView: FrameLayout
    lateinit var viewModel: TripHistoryViewModel
    private var state by mutableStateOf(TripHistoryUiState())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FrameLayout {
        val containerView = FrameLayout(inflater.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        this.containerView = containerView
        return containerView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Compose views are removed through their own helper first, and then any remaining
        // children are cleared.
        containerView.removeComposeViews()
        containerView.removeAllViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        L.d(TAG, "onCreate")
        viewModel = AppComponent.koin.scopeRegistry.rootScope.get(TripHistoryViewModel::class)
        // The collection is launched in the fragment's lifecycleScope, so it runs from onCreate
        // until the fragment is destroyed, including periods when no view exists.
        viewModel.eventFlow
            .onEach { event ->
                when (event) {
                    is TripHistoryUiEvent.OnNavigateToDetails -> navController?.navigateToTripDetails(
                        event.tripId
                    )
                }
            }
            .launchIn(lifecycleScope)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        containerView.addComposeView {
            ForusTheme {
                // collectAsState recomposes this block each time stateFlow emits. Reading .value
                // gives the latest snapshot for TripsHistoryScreen.
                val viewState = viewModel.stateFlow.collectAsState().value
                TripsHistoryScreen(
                    state = viewState,
                    onNavigateUp = { activity?.onBackPressed() }
                )
            }
        }
    }
}
