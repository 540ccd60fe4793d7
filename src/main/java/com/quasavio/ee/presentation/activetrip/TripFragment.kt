/*
 * Runs the active-trip screen: a map with car, pickup, waypoint and destination markers and a
 * route line, a details panel in a child fragment, and an address editor for changing the route.
 * Input arrives from three sources: TripViewViewModel LiveData (details, state, driver position,
 * ETA, removed and finished flags), ActiveTripViewModel flows (UI state, one-shot events,
 * loading), and the payment-methods state flow. Most handlers ignore the value they receive and
 * call update* methods, which read the current values from both view models and redraw. The Trip
 * and Route steps decide whether map objects are drawn or the route editor is shown. Camera flags
 * gate fitMapBounds, which is deferred while the camera moves.
 */
package com.quasavio.ee.presentation.activetrip

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.quasavio.ee.AppComponent
import com.quasavio.ee.R
import com.quasavio.ee.applyStyle
import com.quasavio.ee.core_ui.R as CoreR
import com.quasavio.ee.hideKeyboard
import com.quasavio.ee.isKeyboardShown
import com.quasavio.ee.isLocationPermissionGranted
import com.quasavio.ee.api.typeadapters.GeoRouteResponseTypeAdapter
import com.quasavio.ee.business.activetrip.TripDetails
import com.quasavio.ee.business.activetrip.TripState
import com.quasavio.ee.presentation.BaseFragment
import com.quasavio.ee.presentation.addComposeView
import com.quasavio.ee.presentation.setElevationCompat
import com.quasavio.ee.presentation.setInvisible
import com.quasavio.ee.presentation.address.AddressContainerView
import com.quasavio.ee.presentation.address.TripRouteDelegate
import com.quasavio.ee.presentation.common.CardAlertView
import com.quasavio.ee.presentation.common.map.MapObjectsVisibility
import com.quasavio.ee.presentation.common.map.MapPadding
import com.quasavio.ee.presentation.common.map.applyToMap
import com.quasavio.ee.shared.core.util.asString
import com.quasavio.ee.shared.deal.domain.model.NeedType
import com.quasavio.ee.shared.feature.location.domain.model.Address
import com.quasavio.ee.shared.feature.location.domain.model.Waypoint
import com.quasavio.ee.shared.feature.trip.domain.model.RouteWaypoint
import com.quasavio.ee.shared.feature.trip.presentation.ActiveTripUiEvent
import com.quasavio.ee.shared.feature.trip.presentation.ActiveTripUiState
import com.quasavio.ee.shared.feature.trip.presentation.ActiveTripViewModel
import com.quasavio.ee.shared.feature.trip.presentation.ActiveTripViewModelImpl
import com.quasavio.ee.shared.payment.domain.model.isCreditCard
import com.quasavio.ee.shared.payment.presentation.PaymentMethodsViewModel
import com.quasavio.ee.shared.trip.presentation.share_location.ShareLocationViewModel
import com.quasavio.ee.shared.trip.presentation.tips.TipsConfig
import com.quasavio.ee.shared.trip.presentation.tips.TipsViewModel
import com.quasavio.ee.ui.common.MessageInputDialogFragment
import com.quasavio.ee.ui.task.reasons.CancelReasonsView
import com.quasavio.ee.ui.util.OnMapAndViewReadyListener
import com.quasavio.ee.ui.util.Util
import com.quasavio.ee.util.Device
import com.quasavio.ee.util.TimeMachine
import com.quasavio.ee.util.dp
import com.quasavio.ee.util.dpf
import com.quasavio.ee.util.singleArgViewModelFactory
import com.quasavio.ee.util.log.L
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.core.parameter.parametersOf

/**
 * Implements the camera listeners itself; onMapReady registers them, so no camera callback arrives
 * before the map exists.
 */
class TripFragment : BaseFragment(),
    OnMapAndViewReadyListener.OnGlobalLayoutAndMapReadyListener,
    GoogleMap.OnCameraMoveStartedListener,
    GoogleMap.OnCameraIdleListener {

    companion object {

        private const val TAG = "TripFragment"
        private const val ARGS_KEY_TRIP_ID = "args.trip_id"
        private const val ARGS_KEY_JUST_ACCEPTED = "args.just_accepted"

        /**
         * Used for both the left and the right inset of every MapPadding built in this class.
         */
        private val MAP_PAD_SIDE = 14f.dp
        private val ROUTE_COLOR = Color.argb(255, 54, 57, 66)

        /**
         * Trip id and the just-accepted flag travel in the arguments bundle. onCreate reads the id
         * with requireArguments, so an instance not built here fails there.
         */
        fun create(tripId: Long, justAccepted: Boolean): TripFragment {
            return TripFragment().apply {
                arguments = Bundle().apply {
                    putLong(ARGS_KEY_TRIP_ID, tripId)
                    putBoolean(ARGS_KEY_JUST_ACCEPTED, justAccepted)
                }
            }
        }
    }

    /**
     * Trip draws the car, markers and route on the map; Route hides them and shows the address
     * container for editing the route.
     */
    internal enum class Step { Trip, Route }

    /**
     * Created once in onCreateView together with tripView and reused after the view is recreated.
     */
    internal lateinit var detailsFragment: DetailsCellFragment
    internal lateinit var viewModel: TripViewViewModel

    internal lateinit var tripView: TripView
    private lateinit var tripViewModel: ActiveTripViewModel
    private lateinit var paymentMethodsViewModel: PaymentMethodsViewModel

    /**
     * Read from the arguments in onActivityCreated and reset to false in onResume, so the panel
     * expands and collapses automatically only on the first resume after being read.
     */
    private var justAccepted = false
    private var presentedCardAlert: CardAlertView? = null
    private var cancelReasonsView: CancelReasonsView? = null

    /**
     * Upper timestamp bound for animating the car marker. Long.MAX_VALUE lets every coordinate
     * animate. onResume lowers it to the current time; the first newer coordinate is then drawn
     * without animation and restores MAX_VALUE.
     */
    private var maxAnimateCarCoordinateTs = Long.MAX_VALUE

    /**
     * Non-null only while refreshTipsState finds tips applicable; it is cleared and dropped
     * otherwise.
     */
    private var tipsViewModel: TipsViewModel? = null
    /**
     * Kept so a second refresh does not start a parallel collector, and so the collector can be
     * cancelled on teardown.
     */
    private var observeTipsStateJob: Job? = null

    private var shareLocationViewModel: ShareLocationViewModel? = null

    /**
     * Null until onMapReady. Every marker and route update returns early while it is null.
     */
    private var map: GoogleMap? = null
    /**
     * Set from the reason in onCameraMoveStarted. Only gesture moves make onCameraIdle call
     * mapDidIdle.
     */
    private var cameraMovedByGesture = false
    /**
     * False between move start and idle. fitMapBounds postpones itself while false so it does not
     * fight a running camera move.
     */
    private var cameraIdle = true
    /**
     * The starting values (116dp top, 176dp bottom) differ from those updateMapPadding computes
     * for the Trip step (56dp, 185dp), so its first call always applies new padding.
     */
    private var mapPadding = MapPadding(
        MAP_PAD_SIDE,
        116f.dp,
        MAP_PAD_SIDE,
        176f.dp
    )
    /**
     * Created empty in createMarkers. Later it is hidden or shown and given new points, never
     * removed.
     */
    private var routePolyline: Polyline? = null

    internal var currentStep = Step.Trip

    /**
     * One shared instance is passed both to TimeMachine.resendMessageToTheFuture and to
     * cancelMessage, so both calls refer to the same pending action.
     */
    private val fitMapBoundsAction = Runnable { fitMapBounds() }

    /*
    ####################################################################################################
    |-----------------------------------------LIFECYCLE--------------------------------------------
    ####################################################################################################
     */

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view, the child fragment transaction and the MapView setup run only once per
        // fragment instance. A recreated view reuses tripView rather than committing the details
        // fragment a second time.
        if (!::tripView.isInitialized) {
            val context = inflater.context
            tripView = TripView(context)
            detailsFragment = DetailsCellFragment.create()
            childFragmentManager.beginTransaction()
                .replace(tripView.detailsContainer.id, detailsFragment)
                .commit()

            // MapView needs the host's lifecycle calls forwarded to it; the matching onStart,
            // onResume, onPause, onStop, onDestroy and onLowMemory calls are below.
            tripView.map.onCreate(savedInstanceState)
            // Calls onMapReady back on this fragment, which stores the map and draws the initial
            // objects.
            OnMapAndViewReadyListener(tripView.map, this)
        }
        // Runs on every view creation because onDestroyView disposes the compositions while
        // tripView itself is kept.
        tripView.createCompositions()
        return tripView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        L.d(TAG, "onCreate")
        val factory = singleArgViewModelFactory { assistedId: Long ->
            ActiveTripViewModelImpl(assistedId)
        }
        // The factory is used only when the provider has no instance yet, so the trip id given on
        // first creation holds for the view model's lifetime.
        tripViewModel = ViewModelProvider(this, factory(requireArguments().getLong(ARGS_KEY_TRIP_ID)))
            .get(ActiveTripViewModelImpl::class.java)
        // Supplies the payment view model from Koin while still scoping it to this fragment
        // through ViewModelProvider.
        val pmViewModelFactory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                AppComponent.koin.get<PaymentMethodsViewModel>() as T
        }
        paymentMethodsViewModel =
            ViewModelProvider(this, pmViewModelFactory).get(PaymentMethodsViewModel::class.java)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        L.d(TAG, "onActivityCreated")
        // Created only once, so a recreated view keeps observing the same view model and its
        // current LiveData values.
        if (!::viewModel.isInitialized) {
            viewModel = ViewModelProvider(
                this,
                TripViewViewModel.FACTORY(serviceProvider.activeTrip())
            ).get(TripViewViewModel::class.java)
        }
        arguments?.run {
            justAccepted = getBoolean(ARGS_KEY_JUST_ACCEPTED)
        }

        // Recomputes tips eligibility when the selected payment method changes.
        // distinctUntilChanged ignores state emissions that leave the selection the same, for
        // example an emission where only other fields differ.
        viewLifecycleOwner.lifecycleScope.launch {
            paymentMethodsViewModel.stateFlow
                .map { state -> state.selectedItem }
                .distinctUntilChanged()
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .onEach { refreshTipsState() }
                .collect()
        }
        // The trip bar's payment button shows the selected method.
        viewLifecycleOwner.lifecycleScope.launch {
            PaymentMethodSelectionFlow(paymentMethodsViewModel.stateFlow).collect { PaymentMethodSelectedCallback(this@TripFragment)(it) }
        }

        // The delegate must be set before the details panel can forward cancel, call or edit
        // clicks here.
        detailsFragment.setDelegate(DetailsCellFragmentDelegateImpl())

        // Connects the address editor to this fragment through TripRouteDelegateImpl; it stays
        // hidden until updateStep switches to Route.
        tripView.addressContainer.setUp(this, viewLifecycleOwner, TripRouteDelegateImpl())

        viewLifecycleOwner.lifecycleScope.launch {
            tripViewModel.loadingFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .onEach { isLoading -> tripView.loadingView.displayed = isLoading }
                .collect()
        }

        // uiStateFlow exposes .value, so it always holds a current state. Collection pauses below
        // STARTED and resumes with the latest state when the view starts again.
        viewLifecycleOwner.lifecycleScope.launch {
            tripViewModel.uiStateFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .onEach { uiState -> handleUiState(uiState) }
                .collect()
        }

        // Events arriving while the view is below STARTED are not handled by this collector.
        viewLifecycleOwner.lifecycleScope.launch {
            tripViewModel.eventFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .onEach { event -> handleUiEvent(event) }
                .collect()
        }

        // Tips and share-location availability depend on both details and state, so both observers
        // refresh them.
        viewModel.tripDetails.observe(viewLifecycleOwner) { details ->
            detailsFragment._tripDetails.value = details
            details?.let(::handleDetails)
            refreshTipsState()
            refreshShareLocationView()
        }
        viewModel.tripState.observe(viewLifecycleOwner) { state ->
            state?.let(::handleState)
            refreshTipsState()
            refreshShareLocationView()
        }
        // Handled only while resumed. Otherwise onResume calls checkTripRemoved and navigates at
        // that point.
        viewModel.tripRemoved.observe(viewLifecycleOwner) {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                checkTripRemoved()
            }
        }
        viewModel.tripFinished.observe(viewLifecycleOwner) {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                checkTripFinished()
            }
        }
        // Ignores the emitted pair; updateCarMarker reads the latest value itself.
        viewModel.driverCoordinate.observe(viewLifecycleOwner) {
            updateCarMarker()
        }
        // Redraws the pickup marker first, which also reads the ETA, then updates the overlay
        // label and the details panel when the ETA is non-null.
        viewModel.driverEta.observe(viewLifecycleOwner) { eta ->
            updatePickupMarker()
            eta?.let {
                tripView.mapOverlayView.updatePickupEta(it.toString())
                detailsFragment.updateEta(it)
            }
        }
        // Leaves route editing before redrawing, because updateDestinationMarker only clears
        // markers while in the Route step.
        viewModel.destinationChanged.observe(viewLifecycleOwner) {
            updateStep(Step.Trip)
            updateDestinationMarker()
        }
        viewModel.taskUpdated.observe(viewLifecycleOwner) {
            tripViewModel.onTripUpdated()
        }
        viewModel.driverFavorite.observe(viewLifecycleOwner) { driverFavorite ->
            detailsFragment._driverFavorite.value = driverFavorite
        }
        viewModel.visitedPoint.observe(viewLifecycleOwner) { ordinal ->
            ordinal?.let(tripViewModel::onVisitedPoint)
        }

        tripView.mapOverlayView.onDropMarkerClickListener = View.OnClickListener { onDropMarkerClicked() }
        refreshShareLocationView()
        tripView.onMenuClickListener = ::onMenuButtonClicked
        tripView.onPaymentClickListener = ::onPaymentButtonClicked
    }

    /**
     * Padding is applied before the first camera move so the initial position accounts for the
     * overlays. createMarkers must run before renderMapObjects because updateTripRoute writes into
     * routePolyline.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        L.d(TAG, "onMapReady")
        map = googleMap
        mapPadding.applyToMap(googleMap)
        map?.applyStyle(R.raw.style_json)
        tripView.mapOverlayView.setGoogleMap(googleMap, 17.4f)

        googleMap.uiSettings.isRotateGesturesEnabled = false
        googleMap.uiSettings.isTiltGesturesEnabled = false

        // driverCoordinate holds a pair of timestamp and position; only the position is used here
        // to centre the camera at zoom 17.
        viewModel.driverCoordinate.value?.second?.let { coord ->
            map?.moveCamera(CameraUpdateFactory.newLatLngZoom(coord, 17f))
        }

        // Overlay markers are refreshed on every camera move frame so they stay on their
        // coordinates while the map pans.
        map?.setOnCameraMoveListener { tripView.mapOverlayView.refresh() }
        map?.setOnCameraMoveStartedListener(this@TripFragment)
        map?.setOnCameraIdleListener(this@TripFragment)

        createMarkers()
        renderMapObjects()
    }

    /**
     * Any camera move cancels a pending fit so the camera is not pulled away during a gesture. It
     * also marks the camera busy for fitMapBounds.
     */
    override fun onCameraMoveStarted(reason: Int) {
        L.d(TAG, "onCameraMoveStarted[reason:$reason]")
        cameraMovedByGesture = (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)
        TimeMachine.cancelMessage(fitMapBoundsAction)
        cameraIdle = false
        tripView.addressContainer.onMapStartedMoving(cameraMovedByGesture)
    }

    override fun onCameraIdle() {
        L.d(TAG, "onCameraIdle")
        // When below STARTED this returns before the flags are reset.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        tripView.mapOverlayView.refresh()
        // Only user gestures report the resting position, to the route editor in the Route step or
        // as a delayed refit in the Trip step.
        if (cameraMovedByGesture) {
            mapDidIdle(map?.cameraPosition?.target ?: return)
        }
        cameraMovedByGesture = false
        cameraIdle = true
    }

    override fun onResume() {
        L.d(TAG, "onResume")
        super.onResume()

        tripView.map.onResume()

        // Navigation to home takes priority. When either check posts a navigation, the remaining
        // resume work is skipped.
        if (checkTripRemoved()) return
        if (checkTripFinished()) return

        // The payments menu item is disabled while a trip is active.
        mainActivity?.setPaymentsMenuItemDisabled(true)

        if (justAccepted) {
            detailsFragment.expand()
            // Hide details shortly after they are shown
            tripView.postDelayed({ detailsFragment.collapse() }, 3_000)
        }
        justAccepted = false

        // With the threshold set to now, coordinates stamped before this resume may animate, and
        // the first newer one jumps into place. For example, after resuming at 1000, a coordinate
        // stamped 1200 is drawn without animation and resets the threshold to Long.MAX_VALUE.
        maxAnimateCarCoordinateTs = System.currentTimeMillis()
        // instant=true draws the marker without animation and without the RESUMED check, then fits
        // the bounds.
        updateCarMarker(true, true)
    }

    override fun onPause() {
        L.d(TAG, "onPause")
        super.onPause()

        tripView.map.onPause()
        // After super.onPause the fragment is no longer RESUMED, so only an instant update gets
        // past the lifecycle check in updateCarMarker.
        updateCarMarker(true, true)
    }

    override fun onStart() {
        L.d(TAG, "onStart")
        super.onStart()

        tripView.map.onStart()
        updateMyLocationEnabled(viewModel.tripState.value)
    }

    override fun onStop() {
        L.d(TAG, "onStop")
        super.onStop()

        tripView.map.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Compose content is disposed with the view. tripView is kept for reuse, so this does not
        // tear down the map.
        clearShareLocationContainer()
        tripView.disposeCompositions()
    }

    override fun onDestroy() {
        L.d(TAG, "onDestroy")
        super.onDestroy()

        // Removes a pending fit so it does not run against a destroyed map.
        TimeMachine.cancelMessage(fitMapBoundsAction)
        if (::tripView.isInitialized) {
            tripView.mapOverlayView.clear()
            tripView.map.onDestroy()
        }
    }

    override fun onLowMemory() {
        L.d(TAG, "onLowMemory")
        super.onLowMemory()
        tripView.map.onLowMemory()
    }

    /**
     * Closes the topmost layer first: payment overlay, tips overlay, cancel reasons, card alert,
     * expanded details, route editing, and finally offers cancellation. It returns true in every
     * case, so back handling never passes beyond this fragment.
     */
    override fun onBackPressed(): Boolean {
        L.d(TAG, "onBackPressed")
        when {
            tripView.paymentMethodsModalOverlay.isDisplayed() ->
                tripView.paymentMethodsModalOverlay.hide()
            tripView.tipsAmountOverlay.isDisplayed() ->
                tripView.tipsAmountOverlay.hide()
            cancelReasonsView?.parent != null -> {
                tripView.removeView(cancelReasonsView!!)
                cancelReasonsView = null
            }
            presentedCardAlert?.parent != null ->
                presentedCardAlert?.onBackPressed()
            detailsFragment.isExpanded -> detailsFragment.collapse()
            currentStep == Step.Route -> updateStep(Step.Trip)
            viewModel.cancelTaskAllowed() -> showCancelReasons()
        }
        return true
    }

    /*
    ####################################################################################################
    |---------------------------------------EVENT HANDLING-----------------------------------------
    ####################################################################################################
     */

    internal fun handleUiState(state: ActiveTripUiState) {
        // Visibility is captured before and after the redraw so the camera is refitted only when
        // the set of visible objects changes, for example when the pickup marker disappears.
        detailsFragment.handleUiState(state)

        val previousMapObjectsVisibility = getMapObjectsVisibility()
        updatePickupMarker()
        updateDestinationMarker()
        updateTripRoute(false)

        val mapObjectsVisibility = getMapObjectsVisibility()
        if (mapObjectsVisibility != previousMapObjectsVisibility) fitMapBounds()

        // Tokens and their click handler are taken directly from the current UI state.
        tripView.tokens = state.tokens
        tripView.onTokensClickListener = state.onTokensClick
    }

    internal fun handleUiEvent(event: ActiveTripUiEvent) {
        when (event) {
            is ActiveTripUiEvent.Error -> {
                // A null message is passed on to CardAlertView.default as null.
                val message = event.message?.asString(tripView.context)
                presentedCardAlert = CardAlertView.default(tripView.context, message)
                    .showInContainer(tripView)
            }

            is ActiveTripUiEvent.NavigateToHome -> {
                // Trip data is cleared first. Navigation is posted to the view's queue instead of
                // running inside the collector.
                viewModel.clearTripData()
                tripView.post {
                    navController?.navigateToHome()
                }
            }

            is ActiveTripUiEvent.PromptConfirmPaidCancel -> promptConfirmCancellation(event)

            is ActiveTripUiEvent.RouteChanged -> {
                // The new route is applied to the LiveData view model, and the screen returns to
                // the map view.
                viewModel.applyNewRoute(event.route)
                updateStep(Step.Trip)
            }

            is ActiveTripUiEvent.PromptConfirmRouteChange -> promptConfirmRouteChange(event)

            is ActiveTripUiEvent.RouteChangeError -> {
                val message = event.message?.asString(tripView.context)
                presentedCardAlert = CardAlertView.default(tripView.context, message)
                    .showInContainer(tripView)
                updateStep(Step.Trip)
            }

            is ActiveTripUiEvent.NavigateToTokens -> {
                tripView.post {
                    navController?.navigateToUsToken()
                }
            }

            is ActiveTripUiEvent.NavigateToTripRoute -> {
                // Converts route waypoints into the editor's Waypoint type. Street, coordinates,
                // place id and visited flag are carried over; the second Address argument is
                // passed as null.
                val route = event.route.map { waypoint ->
                    Waypoint(
                        Address(
                            waypoint.street,
                            null,
                            com.quasavio.ee.shared.core.domain.model.LatLng(waypoint.lat, waypoint.lng),
                            waypoint.placeId
                        ),
                        waypoint.visited
                    )
                }
                tripView.addressContainer.editRoute(route)
                updateStep(Step.Route)
            }
        }
    }

    /**
     * On positive click the confirmed route is sent to the view model; event.price is passed to
     * the alert.
     */
    private fun promptConfirmRouteChange(event: ActiveTripUiEvent.PromptConfirmRouteChange) {
        presentedCardAlert = CardAlertView.confirmChangeTripRoute(tripView.context, event.price)
            .apply {
                onPositiveClickListener = {
                    tripViewModel.onConfirmChangeRouteClick(event.route)
                }
                showInContainer(tripView)
            }
    }

    private fun promptConfirmCancellation(event: ActiveTripUiEvent.PromptConfirmPaidCancel) {
        // Only prompt while the cancel reasons view is shown.
        if (cancelReasonsView == null) return

        // The charge price is formatted into the dialog message, and the reason id and text from
        // the event are passed back on confirmation.
        val builder = AlertDialog.Builder(requireActivity(), R.style.AlertDialog).apply {
            setTitle(CoreR.string.cancel_task_charge_dlg_title)
            setMessage(
                tripView.resources.getString(
                    CoreR.string.cancel_task_charge_dlg_message,
                    event.chargePrice
                )
            )
            setNegativeButton(CoreR.string.no) { dialog, _ ->
                dialog.dismiss()
            }
            setPositiveButton(CoreR.string.cancel_task_charge_dlg_positive_btn) { dialog, _ ->
                dialog.dismiss()
                tripViewModel.onConfirmPaidCancel(event.reasonId, event.reason)
            }
            // Not cancelable, so the dialog closes only through one of its two buttons.
            setCancelable(false)
        }

        builder.create().show()
    }

    /*
    ####################################################################################################
    |---------------------------------------MAIN OPERATIONS----------------------------------------
    ####################################################################################################
     */

    private fun updateMapPadding() {
        // Example: in the Trip step this builds MapPadding(14dp, 56dp, 14dp, 185dp); in the Route
        // step the top and bottom come from AddressContainerView.
        val isRouteStep = currentStep == Step.Route
        val top = if (isRouteStep) AddressContainerView.MAP_TOP_PADDING else 56f.dp
        val bottom = if (isRouteStep) AddressContainerView.MAP_BOTTOM_PADDING else 185f.dp
        val newPadding = MapPadding(MAP_PAD_SIDE, top, MAP_PAD_SIDE, bottom)
        L.d(TAG, "updateMapPadding[old:$mapPadding][new:$newPadding]")
        // Skips equal padding, so repeated calls from handleState or updateStep do not reapply it
        // or notify the address editor.
        if (mapPadding == newPadding) return
        mapPadding = newPadding
        map?.let { newPadding.applyToMap(it) }
        if (isRouteStep) {
            tripView.addressContainer.onMapPaddingChanged(newPadding.top, newPadding.bottom)
        }
    }

    /**
     * Reports the target straight to mapDidIdle instead of waiting for the camera idle callback,
     * which only does this for gesture moves.
     */
    private fun moveCameraPositionOnLocation(location: LatLng) {
        cameraMovedByGesture = false
        mapDidIdle(location)
        map?.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 17.4f))
    }

    private fun onDropMarkerClicked() {
        L.d(TAG, "onDropMarkerClicked")
        val waypoints = tripViewModel.uiStateFlow.value.waypoints
        // With a single waypoint the editor opens directly. Otherwise a confirmation card asks
        // first and calls onChangeRouteClick on positive click.
        if (waypoints.size == 1) {
            val route = waypoints.map { waypoint ->
                Waypoint(
                    Address(
                        waypoint.street,
                        null,
                        com.quasavio.ee.shared.core.domain.model.LatLng(waypoint.lat, waypoint.lng),
                        waypoint.placeId
                    ),
                    waypoint.visited
                )
            }
            tripView.addressContainer.editRoute(route)
            updateStep(Step.Route)
        } else {
            presentedCardAlert = CardAlertView.changeTripRoute(tripView.context)
                .apply {
                    onPositiveClickListener = {
                        tripViewModel.onChangeRouteClick()
                    }
                    showInContainer(tripView)
                }
        }
    }

    private fun updateStep(step: Step) {
        L.d(TAG, "Update step ($currentStep -> $step)")
        // Repeating the current step is a no-op. currentStep is assigned before anything else
        // because refreshShareLocationView, updateMapPadding and the marker updates read it.
        if (step == currentStep) return
        currentStep = step

        tripView.paymentMethodHidden = step == Step.Route
        refreshShareLocationView()

        tripView.addressContainer.setInvisible(step == Step.Trip)
        updateMapPadding()

        // In the Route step the overlay markers are cleared and the route line is hidden.
        // Returning to Trip redraws everything and refits the bounds.
        if (step == Step.Route) {
            tripView.mapOverlayView.clear()
            routePolyline?.isVisible = false
        } else {
            renderMapObjects()
        }

        // In the Route step the details container is moved down by 172dp; in the Trip step it
        // returns to zero.
        tripView.updateDetailsContainerTy(if (step == Step.Route) 172f.dp.toFloat() else 0f)
    }

    internal fun onMenuButtonClicked() {
        L.d(TAG, "onMenuButtonClicked")
        openDrawer()
    }

    internal fun onPaymentButtonClicked() {
        L.d(TAG, "onPaymentButtonClicked")

        // Guards against opening the payment modal again while it is already shown.
        if (!tripView.paymentMethodsModalOverlay.isDisplayed()) {
            tripView.paymentMethodsModalOverlay.show(
                viewModel = paymentMethodsViewModel,
                onNavigateToCreditCardDetails = { navController?.navigateToCreditCardDetails(it) },
                onNavigateToAddCreditCard = { navController?.navigateToAddCreditCard() }
            )
        }
    }

    private fun showCancelReasons() {
        L.d(TAG, "showCancelReasons")
        val callback = CancelReasonsView.ClickCallback { reason ->
            tripViewModel.onCancelReasonClick(reason.id, tripView.resources.getString(reason.nameResId))
        }
        // If the fragment has no activity, nothing is created or added.
        cancelReasonsView = CancelReasonsView(activity ?: return, callback).also {
            it.setElevationCompat(3f.dpf)
        }
        // Inserting at childCount - 1 places the reasons view just below the last child, so that
        // child stays drawn above it.
        val cancelReasonsIndex = tripView.childCount - 1
        tripView.addView(
            cancelReasonsView!!,
            cancelReasonsIndex,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }

    private fun handleDetails(details: TripDetails) {
        L.d(TAG, "handleDetails")

        updatePickupMarker()
    }

    internal fun refreshTipsState() {
        // Nothing changes until trip details exist, because the tips config needs the details'
        // tips amount and currency.
        val details = viewModel.tripDetails.value ?: return

        val isFeatureEnabled = tripViewModel.tipsAllowed
        val isClientBoarded = viewModel.tripState.value == TripState.ON_BOARD
        val isCreditCardPayment = paymentMethodsViewModel.stateFlow.value.selectedItem?.data?.isCreditCard ?: false

        L.d(
            TAG,
            "Refresh tips state." +
                    " FeatureEnabled: $isFeatureEnabled." +
                    " IsClientBoarded: $isClientBoarded." +
                    " IsCreditCardPayment: $isCreditCardPayment."
        )

        // Tips require the feature flag, a boarded client and a credit-card payment. If any is
        // missing, the collector is cancelled, the view model is cleared and the panel's tips
        // section is hidden with null.
        if (!isFeatureEnabled || !isClientBoarded || !isCreditCardPayment) {
            observeTipsStateJob?.cancel()
            tipsViewModel?.clear()
            tipsViewModel = null
            detailsFragment.handleTipsState(null)
            return
        }

        // Already observing, so repeated refreshes from the details, state and payment observers
        // do nothing.
        if (tipsViewModel != null && observeTipsStateJob?.isActive == true) return

        // Null tips default to 0. The config is only used when a new view model has to be fetched.
        val config = TipsConfig(
            tripViewModel.tripId,
            details.tips ?: 0f,
            details.currency?.code,
            false,
            false
        )
        // An existing view model whose collector has stopped is reused; only the collector is
        // restarted.
        val model = tipsViewModel ?: AppComponent.koin.get<TipsViewModel> { parametersOf(config) }
        tipsViewModel = model
        observeTipsStateJob = viewLifecycleOwner.lifecycleScope.launch {
            model.stateFlow
                .onEach { state -> detailsFragment.handleTipsState(state) }
                .collect()
        }
    }

    private fun onAddCustomTipsAmountClick(customAmount: Float) {
        val tipsViewModel = tipsViewModel ?: return

        // The amount is only logged; the overlay opens with customAmount, and a blank currency
        // code is passed as null.
        val main = tipsViewModel.stateFlow.value.amount
        val currency = tipsViewModel.currency.code.takeIf { it.isNotBlank() }
        L.d(TAG, "Add custom tips amount. Amount: $main. Currency: $currency.")

        tripView.tipsAmountOverlay.show(
            amount = customAmount,
            currencyCode = currency,
            onNavigateUp = {
                L.d(TAG, "Navigate up from custom tips amount")
                hideKeyboard()
                tripView.tipsAmountOverlay.hide()
            },
            onAmountConfirmed = { finalAmount ->
                L.d(TAG, "Custom tips amount confirmed")
                hideKeyboard()
                tripView.tipsAmountOverlay.hide()
                this@TripFragment.tipsViewModel?.stateFlow?.value?.onCustomAmountConfirm?.invoke(finalAmount)
            }
        )
    }

    private fun updateCancelButton(tripState: TripState) {
        // The cancel button is hidden once the client is on board or while editing the route.
        val isDisabled = tripState == TripState.ON_BOARD || currentStep == Step.Route
        detailsFragment.setCancelButtonHidden(isDisabled)
    }

    private fun handleState(state: TripState) {
        L.d(TAG, "handleState[state:$state]")
        // Maps the LiveData trip state onto the shared view model's state. States other than the
        // three listed only update the car marker and my-location.
        when (state) {
            TripState.RUNNING -> {
                tripViewModel.handleState(com.quasavio.ee.shared.feature.trip.domain.model.TripState.AwaitingDriver)
            }
            TripState.IN_PLACE -> {
                tripViewModel.handleState(com.quasavio.ee.shared.feature.trip.domain.model.TripState.DriverArrived)

                detailsFragment.hideEta()
                onTaxiArrived()
            }
            TripState.ON_BOARD -> {
                tripViewModel.handleState(com.quasavio.ee.shared.feature.trip.domain.model.TripState.ClientBoarded)
                tripView.mapOverlayView.removePickMarker()
                updateCancelButton(state)
                detailsFragment.collapse()
                detailsFragment.hideEta()
                // Boarding changes which markers are visible, and this also applies padding if the
                // step's values differ from the current ones.
                updateMapPadding()
            }
            else -> {}
        }
        updateCarMarker(true, true)
        updateMyLocationEnabled(state)
    }

    private fun updateMyLocationEnabled(tripState: TripState?) {
        // Example: when IN_PLACE with permission granted, the blue dot is shown; after boarding,
        // or without permission, it is hidden. Nothing happens while the map is null.
        val enableMyLocation = (tripState == TripState.RUNNING || tripState == TripState.IN_PLACE)
        map?.apply {
            isMyLocationEnabled = activity?.isLocationPermissionGranted() == true && enableMyLocation
        }
    }

    private fun onTaxiArrived() {
        L.d(TAG, "onTaxiArrived")

        updatePickupMarker()
    }

    private fun checkTripRemoved(): Boolean {
        L.d(TAG, "checkTripRemoved")
        if (viewModel.tripRemoved.value == true) {
            val details = viewModel.tripDetails.value

            // Read before posting, so the delivery flag and comment reflect the details at check
            // time. The comment is forwarded only for delivery trips.
            val isDelivery = (details?.needType == NeedType.Delivery)
            tripView.post {
                navController?.let { navController ->
                    val comment = if (isDelivery) details?.comment else null
                    navController.navigateToHome(
                        openCategories = true,
                        deliveryMode = isDelivery,
                        comment = comment
                    )
                }
            }

            // True tells onResume to stop its remaining work because navigation is pending.
            return true
        }
        return false
    }

    private fun checkTripFinished(): Boolean {
        L.d(TAG, "checkTripFinished")
        if (viewModel.tripFinished.value == true) {
            tripView.post {
                navController?.navigateToHome()
            }
            return true
        }
        return false
    }

    private fun mapDidIdle(position: LatLng) {
        L.d(TAG, "mapDidIdle")
        // In the Route step the resting position is sent to the address editor; in the Trip step a
        // delayed refit is scheduled.
        if (currentStep == Step.Route) {
            tripView.addressContainer.onMapIdle(position.latitude, position.longitude)
        } else {
            delayedFitMapBounds()
        }
    }

    private fun createMarkers() {
        L.d(TAG, "createMarkers")
        // The polyline is added with no points; updateTripRoute fills it.
        routePolyline = map?.addPolyline(
            PolylineOptions().color(ROUTE_COLOR).width(Device.dpf(4f))
        )
    }

    private fun renderMapObjects() {
        L.d(TAG, "renderMapObjects")
        // Each update runs without its own fit, and a single fitMapBounds call at the end covers
        // all of them.
        updateCarMarker(false, false)
        updatePickupMarker()
        updateDestinationMarker()
        updateTripRoute(false)
        fitMapBounds()
    }

    private fun updatePickupMarker() {
        L.d(TAG, "updatePickupMarker")
        if (map == null) return
        if (currentStep == Step.Route) {
            tripView.mapOverlayView.removePickMarker()
            return
        }

        // With no trip state yet, the current marker is left as it is.
        val tripState = viewModel.tripState.value ?: return
        val isDriverInPlace = (tripState == TripState.IN_PLACE)
        val isDriverFinishingOtherTasks = viewModel.tripDetails.value?.isDriverFinishingOtherTasks == true

        if (tripState != TripState.RUNNING && !isDriverInPlace) {
            tripView.mapOverlayView.removePickMarker()
        } else {
            val uiState = tripViewModel.uiStateFlow.value
            tripView.mapOverlayView.drawPickMarker(
                address = uiState.pickupAddress,
                latLng = uiState.waypoints.firstOrNull()?.let { LatLng(it.lat, it.lng) } ?: return,
                driverEta = (viewModel.driverEta.value ?: 1).toString(),
                isWaiting = isDriverInPlace,
                isDriverFinishingOtherTasks = isDriverFinishingOtherTasks
            )
        }
    }

    private fun updateCarMarker(fitMapBounds: Boolean = true, instant: Boolean = false) {
        if (map == null) return
        if (currentStep == Step.Route) {
            tripView.mapOverlayView.removeCarMarker()
            return
        }
        // Non-instant updates are skipped while not RESUMED; onResume and onPause redraw instantly
        // to cover that gap.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && !instant) return

        val driverCoordinate = viewModel.driverCoordinate.value ?: return
        val coordinateTs = driverCoordinate.first
        val coordinate = driverCoordinate.second
        val animate = !instant && (coordinateTs < maxAnimateCarCoordinateTs)
        L.d(TAG, "updateCarMarker[animate:$animate]")

        tripView.mapOverlayView.drawCarMarker(coordinate, animate)
        if (fitMapBounds) fitMapBounds()
        // Only a coordinate newer than the threshold resets it; equal or older ones leave it
        // unchanged.
        if (coordinateTs > maxAnimateCarCoordinateTs) {
            maxAnimateCarCoordinateTs = Long.MAX_VALUE
        }
    }

    private fun updateDestinationMarker() {
        L.d(TAG, "updateDestinationMarker")
        if (map == null) return
        if (currentStep == Step.Route) {
            tripView.mapOverlayView.removeDropMarker()
            tripView.mapOverlayView.removeWaypoints()
            return
        }

        val tripState = viewModel.tripState.value ?: return
        val waypoints = tripViewModel.uiStateFlow.value.waypoints

        // A destination is drawn only after boarding and only when there are at least two
        // waypoints, the first being the pickup.
        if (tripState != TripState.ON_BOARD || waypoints.size < 2) {
            tripView.mapOverlayView.removeDropMarker()
            tripView.mapOverlayView.removeWaypoints()
        } else {
            // Intermediate waypoints, starting from the first one not yet visited
            val waypointCoordinates = waypoints
                .dropLast(1)
                .dropWhile { it.visited }
                .map { LatLng(it.lat, it.lng) }
            if (waypointCoordinates.isEmpty()) {
                tripView.mapOverlayView.removeWaypoints()
            } else {
                tripView.mapOverlayView.drawWaypoints(waypointCoordinates)
            }

            val destination = waypoints.last().let { LatLng(it.lat, it.lng) }
            tripView.mapOverlayView.drawDropMarker(
                tripViewModel.uiStateFlow.value.destinationAddress ?: "",
                destination
            )
        }
    }

    private fun updateTripRoute(fitMapBounds: Boolean = true) {
        L.d(TAG, "updateTripRoute")
        if (map == null) return
        if (currentStep == Step.Route) {
            routePolyline?.isVisible = false
            return
        }

        val encodedPath = tripViewModel.uiStateFlow.value.routeLine
        // The encoded route from the UI state is decoded into points. A null or empty result hides
        // the line instead of clearing its points.
        val path = encodedPath?.let { GeoRouteResponseTypeAdapter.listFromEncodedPath(it) }
        if (path.isNullOrEmpty()) {
            routePolyline?.isVisible = false
        } else {
            routePolyline?.points = path
            routePolyline?.isVisible = true
            if (fitMapBounds) fitMapBounds()
        }
    }

    private fun fitMapBounds() {
        L.d(TAG, "fitMapBounds")
        if (map == null) return
        // Below STARTED the call is dropped, not deferred.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        if (!cameraIdle) {
            // Try to update map bounds later
            delayedFitMapBounds()
            return
        }
        // The route points are passed to the overlay; a null polyline passes null.
        tripView.mapOverlayView.fitMapBounds(routePolyline?.points)
    }

    private fun getMapObjectsVisibility() = MapObjectsVisibility(
        isPickupMarkerVisible = tripView.mapOverlayView.isPickupMarkerVisible(),
        isDestinationMarkerVisible = tripView.mapOverlayView.isDestinationMarkerVisible(),
        isRoutePolylineVisible = routePolyline != null && routePolyline!!.isVisible
    )

    private fun delayedFitMapBounds() {
        // Waits 2.5 seconds; the fitMapBoundsAction instance is used again so this call refers to
        // the same pending action.
        TimeMachine.resendMessageToTheFuture(fitMapBoundsAction, 2500)
    }

    private fun refreshShareLocationView() {
        val isStepTrip = currentStep == Step.Trip
        val isClientBoarded = viewModel.tripState.value == TripState.ON_BOARD
        // Location sharing is offered only on the map step before the client boards.
        val isFeatureAvailable = isStepTrip && !isClientBoarded

        L.d(
            TAG, "Refresh share location view." +
                    " IsClientBoarded: $isClientBoarded." +
                    " IsStepTrip: $isStepTrip"
        )

        if (!isFeatureAvailable) {
            // Leaving availability clears the view model so a later return fetches a fresh one
            // from Koin.
            shareLocationViewModel?.clear()
            shareLocationViewModel = null

            clearShareLocationContainer()
            return
        }

        // Content is added only into an empty container, so repeated refreshes do not stack
        // compose views.
        if (tripView.shareLocationContainer.childCount == 0) {
            val viewModel = shareLocationViewModel
                ?: AppComponent.koin.get<ShareLocationViewModel>()
                    .also { shareLocationViewModel = it }

            tripView.shareLocationContainer.addComposeView {
                ShareLocationThemedContent(viewModel)
            }
        }
    }

    private fun clearShareLocationContainer() {
        // Every child is cast to ComposeView and its composition disposed before the views are
        // removed.
        for (i in 0 until tripView.shareLocationContainer.childCount) {
            val view = tripView.shareLocationContainer.getChildAt(i)
            (view as ComposeView).disposeComposition()
        }
        tripView.shareLocationContainer.removeAllViews()
    }

    /*
    ####################################################################################################
    |--------------------------------------HELPER CLASSES---------------------------------------
    ####################################################################################################
     */

    private inner class TripRouteDelegateImpl : TripRouteDelegate {

        override fun centerMapOnLocation(latitude: Double, longitude: Double, moreThanDefaultZoom: Boolean) {
            // Moves the camera through moveCameraPositionOnLocation, which also reports the
            // position to the editor at zoom 17.4.
            moveCameraPositionOnLocation(LatLng(latitude, longitude))
        }

        override fun isMultiStepRouteAllowed() = tripViewModel.multiStepRouteAllowed

        override fun isDelivery() = (viewModel.tripDetails.value?.needType == NeedType.Delivery)

        override fun lastUsedLocation() = null

        override fun myLocation() = null

        override fun customTitle() = null

        override fun onRouteEditCanceled() {
            updateStep(Step.Trip)
        }

        override fun onRouteConfirmed(waypoints: List<Waypoint>) {
            // Each editor waypoint becomes a RouteWaypoint with id 0 and its list index as order,
            // so the first confirmed waypoint has order 0.
            val route = waypoints.mapIndexed { index, waypoint ->
                RouteWaypoint(
                    id = 0L,
                    lat = waypoint.address.latLng.lat,
                    lng = waypoint.address.latLng.lng,
                    street = waypoint.address.street,
                    visited = waypoint.visited,
                    placeId = waypoint.address.placeId,
                    order = index
                )
            }
            tripViewModel.onChangeRouteClick(route)
        }

        override fun hideKeyboard(view: View?, onKeyboardHidden: () -> Unit) =
            this@TripFragment.hideKeyboard(view, onKeyboardHidden)

        override fun isKeyboardShown() = this@TripFragment.isKeyboardShown

        override fun onStepChanged() {
            // Do nothing
        }
    }

    private inner class DetailsCellFragmentDelegateImpl : DetailsCellFragment.Delegate {
        override fun cancel() {
            L.d(TAG, "DetailsDelegate#cancel")
            // The details panel's cancel action opens the same reasons list as the back button.
            showCancelReasons()
        }

        override fun callDriver() {
            L.d(TAG, "DetailsDelegate#callDriver")
            // Without a driver phone number no call is started.
            val phoneNumber = viewModel.tripDetails.value?.driverPhoneNumber ?: return
            activity?.let { Util.initiateCall(it, phoneNumber) }
        }

        override fun messageDriver() {
            L.d(TAG, "DetailsDelegate#messageDriver")
            activity?.run {
                MessageInputDialogFragment(
                    this, CoreR.string.message_to_driver
                ) { message: String? ->
                    this@TripFragment.hideKeyboard()
                    // Only a non-null message is sent; the keyboard is hidden in either case.
                    message?.let(viewModel::sendMessageToDriver)
                }.show(childFragmentManager, "MessageInputDialogFragment")
            }
        }

        override fun toggleFavorite() {
            L.d(TAG, "DetailsDelegate#toggleFavorite")
            viewModel.toggleDriverFavorite()
        }

        override fun editDestination() {
            L.d(TAG, "DetailsDelegate#editDestination")
            // The panel is collapsed before the route-edit flow so the editor or confirmation card
            // is not covered.
            detailsFragment.collapse()
            onDropMarkerClicked()
        }

        override fun enterCustomTipsAmount(current: Float) {
            L.d(TAG, "DetailsDelegate#enterCustomTipsAmount")
            onAddCustomTipsAmountClick(current)
        }

        override fun onSlide() {
            // While the state is still null it is treated as ON_BOARD, which keeps the cancel
            // button hidden.
            val state = viewModel.tripState.value ?: TripState.ON_BOARD
            updateCancelButton(state)
        }

        override fun onIdle() {
            val state = viewModel.tripState.value ?: TripState.ON_BOARD
            updateCancelButton(state)
        }
    }
}
