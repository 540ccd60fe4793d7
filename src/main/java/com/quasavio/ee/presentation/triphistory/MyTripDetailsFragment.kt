/*
 * Shows one past trip in a Compose screen backed by TripHistoryDetailsViewModel, which is built
 * for the trip id stored in the fragment arguments. A second model, MyTripsViewViewModel, sends
 * favourite-driver and support actions to the trip-history service. When that model reports loaded
 * trip details, the details screen is refreshed silently. Call and back events are collected only
 * while the fragment is at least started. An overlay view for custom tip amounts sits above the
 * screen, and back closes that overlay first. Create the fragment through create(tripId), because
 * onCreate requires the arguments.
 */
package com.quasavio.ee.presentation.triphistory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.quasavio.ee.AppComponent
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.feature.trip.tips.AddCustomAmountOverlay
import com.quasavio.ee.hideKeyboard
import com.quasavio.ee.presentation.BaseFragment
import com.quasavio.ee.presentation.addComposeView
import com.quasavio.ee.presentation.removeComposeViews
import com.quasavio.ee.shared.feature.trip.presentation.TripHistoryDetailsUiEvent
import com.quasavio.ee.shared.feature.trip.presentation.TripHistoryDetailsViewModel
import com.quasavio.ee.trip.ui.history.TripHistoryDetailsScreen
import com.quasavio.ee.ui.util.Util
import com.quasavio.ee.util.log.L
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.core.parameter.parametersOf

/**
 * Details of one past trip, shown over the trip list (NavigationController adds it rather than
 * replacing the list).
 */
class MyTripDetailsFragment : BaseFragment() {

    /**
     * Both models are set in onCreate, before any view callback uses them.
     */
    private lateinit var viewModel: TripHistoryDetailsViewModel

    private lateinit var tripsViewModel: MyTripsViewViewModel

    private lateinit var mainContainer: FrameLayout
    private lateinit var tipsCustomAmountOverlay: AddCustomAmountOverlay

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when the fragment was not built through create; a missing key
        // reads as 0.
        val tripId = requireArguments().getLong(KEY_TRIP_ID)
        L.d(TAG, "onCreate[tripId:$tripId]")

        // Kept in this fragment's ViewModelStore, so it is cleared when the fragment goes away.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.NewInstanceFactory() {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The factory is only used for the request just below, so the cast always receives
                // TripHistoryDetailsViewModel. Koin passes tripId as its parameter.
                return AppComponent.koin.get<TripHistoryDetailsViewModel> { parametersOf(tripId) } as T
            }
        })[TripHistoryDetailsViewModel::class.java]

        tripsViewModel = ViewModelProvider(
            this,
            MyTripsViewViewModel.FACTORY(serviceProvider.tripHistory())
        )[MyTripsViewViewModel::class.java]

        // flowWithLifecycle collects only while the fragment is at least STARTED and restarts
        // collection on each start. launchIn ties the job to the fragment, not to its view.
        viewModel.eventFlow
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach { event ->
                when (event) {
                    is TripHistoryDetailsUiEvent.OnCallDriver -> {
                        // requireContext holds here because events arrive only while the fragment
                        // is started.
                        Util.initiateCall(requireContext(), event.number)
                    }

                    TripHistoryDetailsUiEvent.OnNavigateBack -> {
                        // Nothing happens when there is no navController.
                        navController?.popBackStack()
                    }
                }
            }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FrameLayout {
        // The view tree is built in code: a root frame with the Compose host underneath and the
        // tips overlay on top.
        val mainLayout = FrameLayout(inflater.context)
        mainContainer = FrameLayout(inflater.context)
        mainLayout.addView(mainContainer, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
        tipsCustomAmountOverlay = AddCustomAmountOverlay(inflater.context)
        // Added after mainContainer, so the overlay is drawn on top of the Compose screen.
        mainLayout.addView(tipsCustomAmountOverlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mainLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The trip list stays underneath, so touches must not fall through to it.
        mainLayout.isClickable = true
        mainLayout.isFocusable = true
        return mainLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mainContainer.addComposeView {
            // collectAsState collects stateFlow, so each new state recomposes the screen.
            val state = viewModel.stateFlow.collectAsState()
            ForusTheme {
                TripHistoryDetailsScreen(
                    state = state.value,
                    onNavigateUp = { activity?.onBackPressed() },
                    onTipsCustomAmountClick = ::onTipsCustomAmountClick,
                    onToggleFavorite = ::onToggleFavorite,
                    onSupportClick = ::onSupportClick,
                    onDeleteTripClick = state.value.onDeleteTripClick
                )
            }
        }

        // The favourite change is saved by the legacy service; the details are reloaded after it.
        tripsViewModel.getTripDetailsLoaded().observe(viewLifecycleOwner, Observer {
            viewModel.refreshSilent()
        })
    }

    override fun onDestroyView() {
        // The Compose content and its views are removed before the view is destroyed; the next
        // onCreateView builds them again.
        mainContainer.removeComposeViews()
        mainContainer.removeAllViews()
        tipsCustomAmountOverlay.hide()
        super.onDestroyView()
    }

    override fun onBackPressed(): Boolean {
        L.d(TAG, "onBackPressed")
        // Back closes the tips overlay first; otherwise the back stack takes the fragment away.
        if (tipsCustomAmountOverlay.isDisplayed()) {
            tipsCustomAmountOverlay.hide()
            // True reports back as handled; false lets the caller go on with its own back
            // handling.
            return true
        }
        return false
    }

    private fun onTipsCustomAmountClick(amount: Float) {
        // The currency code is null while the details have not loaded.
        tipsCustomAmountOverlay.show(
            amount,
            viewModel.stateFlow.value.details?.currencyCode,
            { // onClose
                hideKeyboard()
                tipsCustomAmountOverlay.hide()
            },
            { // onConfirm
                hideKeyboard()
                tipsCustomAmountOverlay.hide()
                // Passes the entered amount on only when the current state has tips and a confirm
                // callback; otherwise nothing happens.
                viewModel.stateFlow.value.tipsState?.onCustomAmountConfirm?.invoke(it)
            }
        )
    }

    private fun onToggleFavorite() {
        // Does nothing before the details load.
        val details = viewModel.stateFlow.value.details ?: return
        // Does nothing when the trip has no driver id. The shown state flips at once and the old
        // value goes to the trips model, as on the finished-trip screen.
        details.driverId?.let {
            viewModel.setDriverFavorite(!details.driverFavorite)
            tripsViewModel.toggleDriverFavorite(it, details.driverFavorite)
        }
    }

    private fun onSupportClick() {
        // Reports the support click for this trip id, then opens customer support.
        tripsViewModel.onContactSupportClicked(viewModel.id)
        navController?.openCustomerSupport()
    }

    companion object {
        private const val TAG = "MyTripDetailsFragment"
        /**
         * The argument key that create writes and onCreate reads.
         */
        private const val KEY_TRIP_ID = "extra.trip_id"

        fun create(tripId: Long): MyTripDetailsFragment {
            val fragment = MyTripDetailsFragment()
            fragment.arguments = Bundle().apply { putLong(KEY_TRIP_ID, tripId) }
            return fragment
        }
    }
}
