/*
 * Runs the home screen as a state machine kept in HomeViewViewModel.state. The states are ADDRESS
 * (route entry on the map), CLASSES (categories), REQUESTING (auto-search), OFFERING (deal offers)
 * and SCHEDULED (a later trip). Three fragment-scoped view models feed it. HomeViewViewModel uses
 * LiveData for the route, categories and request; HomeViewModel uses flows for UI state and
 * events; PaymentMethodsViewModel holds the payment method. updateCategories copies the legacy
 * category list into HomeViewModel. Most panel switching goes through updateState, which map
 * callbacks, back presses, marker clicks and the route delegate all call; showNeed enters OFFERING
 * by itself. The view and the map are created once per fragment and destroyed in onDestroy.
 */
package com.quasavio.ee.presentation.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.quasavio.ee.R
import com.quasavio.ee.applyStyle
import com.quasavio.ee.business.home.CarClassInfo
import com.quasavio.ee.business.home.CarClassesInfo
import com.quasavio.ee.core_ui.util.openUrlInBrowser
import com.quasavio.ee.hideKeyboard
import com.quasavio.ee.isKeyboardShown
import com.quasavio.ee.isLocationPermissionGranted
import com.quasavio.ee.map.google.GoogleMapProjection
import com.quasavio.ee.map.google.toLatLng
import com.quasavio.ee.models.Address
import com.quasavio.ee.presentation.BaseFragment
import com.quasavio.ee.presentation.addComposeView
import com.quasavio.ee.presentation.address.AddressContainerView
import com.quasavio.ee.presentation.address.TripRouteDelegate
import com.quasavio.ee.presentation.drivers.DriversContainerView
import com.quasavio.ee.presentation.removeComposeViews
import com.quasavio.ee.shared.categories.domain.model.Category
import com.quasavio.ee.shared.categories.domain.model.CategoryTariff
import com.quasavio.ee.shared.categories.domain.model.CategoryType
import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.deal.presentation.NeedViewModel
import com.quasavio.ee.shared.feature.location.domain.model.Waypoint
import com.quasavio.ee.shared.home.presentation.HomeUiEvent
import com.quasavio.ee.shared.home.presentation.HomeUiState
import com.quasavio.ee.shared.home.presentation.HomeViewModel
import com.quasavio.ee.shared.payment.presentation.PaymentMethodUiModel
import com.quasavio.ee.shared.payment.presentation.PaymentMethodsViewModel
import com.quasavio.ee.shared.trip.domain.model.ScheduledAddress
import com.quasavio.ee.shared.trip.presentation.categories.CategoriesUiEvent
import com.quasavio.ee.shared.trip.presentation.scheduled.add.CreateScheduledTripConfig
import com.quasavio.ee.api.typeadapters.GeoRouteResponseTypeAdapter
import com.quasavio.ee.util.dp
import com.quasavio.ee.util.log.L
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import com.quasavio.ee.shared.core.domain.model.LatLng as SharedLatLng
import com.quasavio.ee.shared.feature.location.domain.model.Address as SharedAddress

/**
 * The home screen: map with pickup and destinations, categories with prices and payment method,
 * the request with auto-search or deal offers, scheduled trips, services and the token widget.
 */
class HomeFragment : BaseFragment(),
    OnMapReadyCallback,
    GoogleMap.OnCameraMoveStartedListener,
    GoogleMap.OnCameraIdleListener {

    companion object {
        private const val TAG = "HomeFragment"
        /**
         * These are the argument keys. create writes them, and onCreate and onActivityCreated read
         * them back.
         */
        private const val ARGS_KEY_RUN_US_TOKEN_ANIMATION = "args.run_us_token_animation"
        private const val ARGS_KEY_OPEN_CATEGORIES = "args.open_categories"
        private const val ARGS_KEY_DELIVERY_MODE = "args.delivery_mode"
        private const val ARGS_KEY_COMMENT = "args.comment"

        /**
         * Top map padding in dp; the requesting view places its content against it.
         */
        const val MAP_PAD_TOP = 100f
        /**
         * This is the default zoom for camera moves and for the map overlay. The route editor's
         * biggerZoom adds 1, which gives 18.4.
         */
        private const val MAP_ZOOM = 17.4f
        /**
         * A getter, so the dp conversion runs on each read, in onMapReady.
         */
        private val MAP_PAD_SIDE get() = 14f.dp

        /**
         * Every flag defaults to false and the comment to null. A null comment is not written, so
         * categoryComment keeps whatever the view model holds.
         */
        fun create(
            runUsTokenAnimation: Boolean = false,
            openCategories: Boolean = false,
            deliveryMode: Boolean = false,
            comment: String? = null,
        ): HomeFragment {
            return HomeFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARGS_KEY_RUN_US_TOKEN_ANIMATION, runUsTokenAnimation)
                    putBoolean(ARGS_KEY_OPEN_CATEGORIES, openCategories)
                    putBoolean(ARGS_KEY_DELIVERY_MODE, deliveryMode)
                    putString(ARGS_KEY_COMMENT, comment)
                }
            }
        }
    }

    /**
     * The view is assigned once in onCreateView and reused when the fragment's view is recreated.
     * The map inside it keeps its state between views.
     */
    internal lateinit var view: HomeView
    internal lateinit var viewModel: HomeViewViewModel
    internal lateinit var homeViewModel: HomeViewModel
    private lateinit var paymentMethodsViewModel: PaymentMethodsViewModel

    /**
     * map stays null until onMapReady. Every map-dependent step (renderRoute, startRequesting,
     * camera moves, the location dot) checks for null or returns early.
     */
    private var map: GoogleMap? = null
    /**
     * cameraMovedByGesture is set when a move starts and cleared on idle and on programmatic
     * moves. cameraIdle tells drawRoute whether the camera is at rest.
     */
    private var cameraMovedByGesture = false
    private var cameraIdle = true
    /**
     * The start-animation flag is cleared once the animation plays. While usTokenAnimationJob is
     * active, handleUiState does not call handleScheduledState.
     */
    private var runUsTokenAnimation = false
    private var usTokenAnimationJob: Job? = null

    /*
    ####################################################################################################
    |-----------------------------------------LIFECYCLE--------------------------------------------
    ####################################################################################################
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        L.d(TAG, "onCreate")
        // Each provider is scoped to this fragment, so all three view models outlive view
        // recreation and configuration changes.
        homeViewModel = ViewModelProvider(this, HomeViewModelFactory()).get(HomeViewModel::class.java)
        paymentMethodsViewModel =
            ViewModelProvider(this, PaymentMethodsViewModelFactory()).get(PaymentMethodsViewModel::class.java)
        viewModel = ViewModelProvider(this, HomeViewViewModel.FACTORY(serviceProvider.home()))
            .get(HomeViewViewModel::class.java)
        // The arguments are read on every onCreate, and deliveryMode is overwritten from them each
        // time.
        requireArguments().run {
            runUsTokenAnimation = getBoolean(ARGS_KEY_RUN_US_TOKEN_ANIMATION)
            viewModel.deliveryMode = getBoolean(ARGS_KEY_DELIVERY_MODE)
            getString(ARGS_KEY_COMMENT)?.let { viewModel.categoryComment.value = it }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view and the map are created once per fragment instance.
        if (!::view.isInitialized) {
            view = HomeView(inflater.context)
            // map.onCreate must come before getMapAsync. The map's lifecycle calls are forwarded
            // from the fragment callbacks below.
            view.map.onCreate(savedInstanceState)
            view.map.getMapAsync(this)
        }
        // Unlike the view itself, the compositions are made for each fragment view and disposed in
        // onDestroyView.
        view.createCompositions()
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        L.d(TAG, "onActivityCreated")

        // setUp receives viewLifecycleOwner, so whatever it observes ends with this view rather
        // than with the fragment.
        view.addressContainer.setUp(this, viewLifecycleOwner, TripRouteDelegateImpl())
        view.addressContainer.setOnMenuClickListener(::onMenuButtonClicked)
        view.onCommentClickListener = ::onCommentWidgetClicked
        view.mapOverlayView.onDropMarkerClickListener = View.OnClickListener { onDropMarkerClicked() }
        view.mapOverlayView.onPickMarkerClickListener = View.OnClickListener { onPickMarkerClicked() }
        // This sets the comment straight away; the categoryComment collector further down keeps it
        // current afterwards.
        view.comment = viewModel.categoryComment.value

        // Each of these flow collectors runs only while the view is at least STARTED, and it
        // starts again when the view returns to STARTED.
        viewLifecycleOwner.lifecycleScope.launch {
            homeViewModel.stateFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .onEach { state -> handleUiState(state) }
                .collect()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            homeViewModel.eventFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .onEach { event -> handleUiEvent(event) }
                .collect()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            homeViewModel.categoriesEventFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .onEach { event -> handleCategoriesUiEvent(event) }
                .collect()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            paymentMethodsViewModel.stateFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .onEach { state -> onPaymentStateChanged(state.selectedItem) }
                .collect()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // With no main activity, or no badge flow, this coroutine simply ends.
            mainActivity?.menuBadge
                ?.flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                ?.collect { view.addressContainer.setShowMenuBadge(it) }
        }
        // This collector has no STARTED gate, so comment changes reach the view until the view's
        // scope ends.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.categoryComment
                .onEach { comment -> view.comment = comment }
                .collect()
        }

        // A null loading value counts as false.
        viewModel.loading.observe(viewLifecycleOwner) { loading -> view.setLoading(loading == true) }
        viewModel.unratedTrip.observe(viewLifecycleOwner) { tripInfo ->
            tripInfo?.let { mainActivity?.showTripFinished(it) }
        }
        // post defers the navigation until this observer callback has returned.
        viewModel.taskTaken.observe(viewLifecycleOwner) { tripId ->
            tripId?.let { view.post { navController?.navigateToActiveTrip(it, true) } }
        }
        // When the permission changes, the location dot is updated and, if a location is known,
        // the camera moves to it.
        viewModel.locationPermissionGranted.observe(viewLifecycleOwner) {
            updateMyLocationEnabled()
            viewModel.myLocation?.let { moveCamera(it) }
        }
        // A first load passes reselect = false, so updateCategories leaves a matching selection
        // alone. A category change re-sends the selection.
        viewModel.categoriesLoaded.observe(viewLifecycleOwner) { updateCategories(reselect = false) }
        viewModel.categoryChanged.observe(viewLifecycleOwner) { updateCategories() }
        viewModel.onNavigateBackFromCategories.observe(viewLifecycleOwner) { updateState(HomeViewViewModel.State.ADDRESS) }
        // Starting auto-search is what moves the screen into REQUESTING; cancelling it, observed
        // just below, returns to CLASSES.
        viewModel.autoSearchStarted.observe(viewLifecycleOwner) { started ->
            if (started == true) updateState(HomeViewViewModel.State.REQUESTING)
        }
        viewModel.autoSearchCancelled.observe(viewLifecycleOwner) { cancelled ->
            if (cancelled == true) updateState(HomeViewViewModel.State.CLASSES)
        }
        viewModel.onNeedReady.observe(viewLifecycleOwner) { needViewModel ->
            needViewModel ?: return@observe
            // OFFERING is entered through showNeed here and never through updateState.
            showNeed(needViewModel)
            viewModel.onNeedReadyEventProcessed()
        }

        // On start the token widget plays its minimize animation; the pickup marker and the
        // scheduled widgets come in after it.
        if (runUsTokenAnimation) {
            // The flag is cleared so that a later view of this fragment does not play the
            // animation again.
            runUsTokenAnimation = false
            view.tokenWidget.visibility = View.VISIBLE
            view.tokenWidget.onAnimationEndListener = { view.tokenWidget.visibility = View.GONE }
            view.tokenWidget.setShouldAnimateMinimize(true)
            // The pickup marker is held back so it can slide in after the token animation. The
            // other branch allows the slide at once, which onCameraIdle then performs.
            view.addressContainer.prepareForPickupMarkerSlide()
            usTokenAnimationJob = viewLifecycleOwner.lifecycleScope.launch {
                // The 800 ms pause lets the minimize animation run first. Cancelling the job in
                // onDestroyView skips the marker slide and the scheduled update.
                delay(800L)
                animatePickupMarkerIn()
                handleScheduledState()
            }
        } else {
            view.tokenWidget.visibility = View.GONE
            view.addressContainer.allowPickupMarkerSlide()
        }

        // Categories need a pickup. The flag is cleared in the arguments, so a recreated view does
        // not open them again.
        if (requireArguments().getBoolean(ARGS_KEY_OPEN_CATEGORIES) && viewModel.pickupAddress != null) {
            requireArguments().putBoolean(ARGS_KEY_OPEN_CATEGORIES, false)
            updateState(HomeViewViewModel.State.CLASSES)
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        L.d(TAG, "onMapReady")
        map = googleMap
        // The padding keeps the map centre and the fitted bounds clear of the top area and the
        // address panel at the bottom.
        googleMap.setPadding(MAP_PAD_SIDE, MAP_PAD_TOP.dp, MAP_PAD_SIDE, AddressContainerView.MAP_BOTTOM_PADDING)
        // The centre pin stands where the padded map has its centre.
        view.addressContainer.onMapPaddingChanged(MAP_PAD_TOP.dp, AddressContainerView.MAP_BOTTOM_PADDING)
        googleMap.applyStyle(R.raw.style_json)
        googleMap.uiSettings.isRotateGesturesEnabled = false
        googleMap.uiSettings.isTiltGesturesEnabled = false
        // From here on the overlay draws markers and routes on this map.
        view.mapOverlayView.setGoogleMap(googleMap, MAP_ZOOM)
        updateMyLocationEnabled()

        // On every camera frame the overlay redraws and the requesting view gets a fresh
        // projection, so its drawing follows the map.
        googleMap.setOnCameraMoveListener {
            view.mapOverlayView.refresh()
            view.requestingView.mapProjection = GoogleMapProjection(googleMap.projection)
        }
        googleMap.setOnCameraMoveStartedListener(this)
        googleMap.setOnCameraIdleListener(this)

        // A restored route is shown as is; otherwise a new route starts at the last known
        // location.
        if (viewModel.state == HomeViewViewModel.State.ADDRESS) {
            // The order is the pickup, then the current location, then the last trip's location.
            // With none of these known, no route starts.
            val location = viewModel.pickupAddress?.latLng ?: viewModel.myLocation ?: viewModel.lastTaskLocation
            location?.let { view.addressContainer.startNewRoute(it.latitude, it.longitude) }
        } else {
            renderRoute()
        }
    }

    override fun onCameraMoveStarted(reason: Int) {
        // Only REASON_GESTURE counts as a gesture. Moves made by animateCamera report false to the
        // address panel and the service buttons.
        cameraMovedByGesture = reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE
        cameraIdle = false
        view.addressContainer.onMapStartedMoving(cameraMovedByGesture)
        view.serviceButtons.onMapStartedMoving(cameraMovedByGesture)
    }

    override fun onCameraIdle() {
        // Idle callbacks can arrive after the fragment stops. They are ignored then, and
        // cameraIdle stays false until the next idle.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        cameraIdle = true
        view.mapOverlayView.refresh()
        view.mapOverlayView.onMapIdle()
        // Without a camera target the method returns here, and the gesture flag is not cleared.
        val target = map?.cameraPosition?.target ?: return
        // Only the address step reacts to where the camera comes to rest. It updates the pin's
        // address and the service buttons, syncs the service clusters for that point, and may
        // slide in the pickup marker.
        if (viewModel.state == HomeViewViewModel.State.ADDRESS) {
            view.addressContainer.onMapIdle(target.latitude, target.longitude)
            view.serviceButtons.onMapIdle()
            homeViewModel.syncServiceClusters(target.latitude, target.longitude)
            // While the start animation holds the marker, this check is false, and the animation
            // job slides the marker in instead.
            if (view.addressContainer.isPickupMarkerAllowedAndHidden()) animatePickupMarkerIn()
        }
        cameraMovedByGesture = false
    }

    override fun onResume() {
        L.d(TAG, "onResume")
        super.onResume()
        view.map.onResume()
        // The drawer's Payment item is usable on the home screen.
        mainActivity?.setPaymentsMenuItemDisabled(false)
        if (viewModel.state == HomeViewViewModel.State.CLASSES) viewModel.reloadCategories()
    }

    override fun onPause() {
        super.onPause()
        view.map.onPause()
    }

    override fun onStart() {
        super.onStart()
        view.map.onStart()
        updateMyLocationEnabled()
    }

    override fun onStop() {
        super.onStop()
        view.map.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling the pending start animation keeps its marker slide and scheduled update from
        // running on a destroyed view.
        usTokenAnimationJob?.cancel()
        view.requestingView.stop()
        view.disposeCompositions()
    }

    override fun onDestroy() {
        L.d(TAG, "onDestroy")
        super.onDestroy()
        // Cleanup and map destruction happen with the fragment, not with the view, to match the
        // view being created once per fragment. The isInitialized check covers a fragment
        // destroyed before it made a view.
        viewModel.cleanupCategories()
        if (::view.isInitialized) {
            view.mapOverlayView.clear()
            view.map.onDestroy()
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        view.map.onLowMemory()
    }

    /**
     * Overlays close first, then the address panel steps back, then the state goes one step down.
     * Back leaves the app only from the address step.
     */
    override fun onBackPressed(): Boolean {
        L.d(TAG, "onBackPressed")
        when {
            // Each matching branch handles Back and the method returns true. The ride-reason
            // overlay and the drivers sheet may be absent, so their checks are null-safe.
            view.rideReasonOverlay?.isDisplayed == true -> view.rideReasonOverlay?.hide()
            view.paymentMethodsModalOverlay.isDisplayed() -> view.paymentMethodsModalOverlay.hide()
            view.addCommentOverlay.isDisplayed -> view.addCommentOverlay.hide()
            view.deliveryOnboardingOverlay.isDisplayed() -> view.deliveryOnboardingOverlay.hide()
            view.scheduledDateTimeOverlay.isDisplayed -> view.scheduledDateTimeOverlay.hide()
            view.scheduledTripsOverlay.isDisplayed -> hideScheduledTripsOverlay()
            view.scheduledTripOverlay.isDisplayed -> closeScheduledTrip()
            // The drivers sheet and the address panel report whether they used the press; false
            // moves on to the next check.
            view.carsList?.onBackPressed() == true -> {}
            view.addressContainer.onBackPressed() -> {}
            // Cancelling reaches CLASSES through the autoSearchCancelled observer, not through a
            // state change here.
            viewModel.state == HomeViewViewModel.State.REQUESTING -> onCancelRequestButtonClicked()
            // Back is consumed even when there is no need view model to cancel.
            viewModel.state == HomeViewViewModel.State.OFFERING -> viewModel.needViewModel?.cancel()
            viewModel.state == HomeViewViewModel.State.CLASSES -> updateState(HomeViewViewModel.State.ADDRESS)
            else -> return false
        }
        return true
    }

    /*
    ####################################################################################################
    |---------------------------------------EVENT HANDLING-----------------------------------------
    ####################################################################################################
     */

    internal fun handleUiState(state: HomeUiState) {
        view.tokenWidget.bindUi(state.usTokenState)
        // The click listener is rebound on every state, so a tap uses the latest token state's
        // onClick.
        view.tokenWidget.onClickListener = { state.usTokenState?.onClick?.invoke() }
        view.addressContainer.setTokenState(state.usTokenState)

        val servicesState = state.servicesState
        view.serviceButtons.services.value = servicesState?.services.orEmpty()
        view.carSharingOnboardingDialog.state.value = servicesState?.onBoardingAlertState
        // New cluster markers are drawn only in the address step; other states skip the drawing.
        if (viewModel.state == HomeViewViewModel.State.ADDRESS) {
            view.mapOverlayView.drawServiceClusterMarkers(servicesState?.clusters.orEmpty())
        }

        view.categoriesState = state.categoriesState
        view.tokenOnboardingBadge.state.value = state.tokenOnboardingBadgeState

        // While the start animation runs, the scheduled widgets wait for it.
        if (usTokenAnimationJob?.isActive != true) handleScheduledState()
    }

    internal fun handleUiEvent(event: HomeUiEvent) {
        L.d(TAG, "handleUiEvent: $event")
        // Several events share a destination: three open the scheduled-trips list and two open the
        // date-time picker.
        when (event) {
            is HomeUiEvent.NavigateToExternalBrowser -> context?.openUrlInBrowser(event.url)
            is HomeUiEvent.NavigateToCarSharing -> navController?.navigateToCarSharing()
            is HomeUiEvent.NavigateToDeliveryOnboarding -> view.deliveryOnboardingOverlay.show(
                onNavigateUp = { view.deliveryOnboardingOverlay.hide() },
                onOnboardingDone = {
                    view.deliveryOnboardingOverlay.hide()
                    handleUiEvent(HomeUiEvent.NavigateToDeliveryTripRoute) // as Delivery does once onboarded
                },
            )
            is HomeUiEvent.NavigateToDeliveryTripRoute -> {
                // Delivery mode is set before the route opens, so TripRouteDelegateImpl.isDelivery
                // reports it to the editor.
                viewModel.deliveryMode = true
                view.addressContainer.onInitialWhereToClicked() // a new route from the landing, as "Where to?"
            }
            is HomeUiEvent.NavigateToTokenOnboarding -> mainActivity?.showTokenOnboardingOverlay()
            is HomeUiEvent.OnNavigateToTokens -> navController?.navigateToUsToken()
            is HomeUiEvent.OnNavigateToScheduledTrips,
            is HomeUiEvent.NavigateToHistory,
            is HomeUiEvent.NavigateToScheduledLog -> showScheduledTripsOverlay()
            is HomeUiEvent.OnNavigateToScheduledTripDateTime,
            is HomeUiEvent.NavigateToScheduled -> showScheduledDateTimeOverlay()
            is HomeUiEvent.OnCheckAppUpdate ->
                mainActivity?.checkAppUpdate(event.forbidAppUsage, event.suggestAppUpdate)
        }
    }

    internal fun handleCategoriesUiEvent(event: CategoriesUiEvent) {
        L.d(TAG, "handleCategoriesUiEvent: $event")
        when (event) {
            is CategoriesUiEvent.OnCategorySelected -> {
                findCategory(event.id)?.let { viewModel.setSelectedCategory(it) }
                // A new selection triggers a reload with cleanup = false. A reselection, below,
                // only stores the choice.
                viewModel.reloadCategories(cleanup = false)
            }
            is CategoriesUiEvent.OnCategoryReselected -> {
                findCategory(event.id)?.let { viewModel.setSelectedCategory(it) }
            }
            is CategoriesUiEvent.OnRequestMade -> requestSelectedCategory()
            is CategoriesUiEvent.OnOpenPaymentMethods -> showPaymentMethods()
        }
    }

    /*
    ####################################################################################################
    |---------------------------------------MAIN OPERATIONS----------------------------------------
    ####################################################################################################
     */

    private fun updateState(state: HomeViewViewModel.State) {
        // prev lets the CLASSES branch tell whether it came from ADDRESS.
        val prev = viewModel.state
        L.d(TAG, "Update state ($prev -> $state)")
        viewModel.state = state

        // Categories show only in CLASSES, and the address panel is hidden in CLASSES and
        // REQUESTING. In REQUESTING, for example, both panels are hidden.
        view.setCategoriesShown(
            state == HomeViewViewModel.State.CLASSES,
            addressShown = state != HomeViewViewModel.State.CLASSES && state != HomeViewViewModel.State.REQUESTING,
        )
        // SCHEDULED hides the map overlay. showScheduledTrip makes it visible again to draw the
        // booked route.
        view.mapOverlayView.visibility = if (state == HomeViewViewModel.State.SCHEDULED) View.INVISIBLE else View.VISIBLE
        // Leaving REQUESTING stops the requesting view; entering it is handled by startRequesting.
        if (state != HomeViewViewModel.State.REQUESTING) {
            view.requestingView.stop()
            view.requestingView.visibility = View.GONE
        }
        if (state != HomeViewViewModel.State.OFFERING) hideNeed()

        when (state) {
            HomeViewViewModel.State.ADDRESS -> {
                // Going back to ADDRESS drops the categories, the drivers sheet and the drawn
                // markers and route. Route entry then restarts at the pickup, if one is set.
                viewModel.cleanupCategories()
                view.removeCarsList()
                view.mapOverlayView.clear()
                viewModel.pickupAddress?.latLng?.let {
                    view.addressContainer.startNewRoute(it.latitude, it.longitude)
                }
            }
            HomeViewViewModel.State.CLASSES -> {
                renderRoute()
                // The categories are always force-reloaded. The non-preferable reset applies only
                // when coming from ADDRESS, that is after the route changed, and not when
                // returning from REQUESTING.
                viewModel.reloadCategories(force = true, resetNonPreferableCategory = prev == HomeViewViewModel.State.ADDRESS)
            }
            HomeViewViewModel.State.REQUESTING -> {
                view.removeCarsList() // the drivers sheet belongs to the categories step
                startRequesting()
            }
            HomeViewViewModel.State.SCHEDULED, HomeViewViewModel.State.OFFERING -> {}
        }
    }

    private fun renderRoute() {
        // This needs both a pickup and a ready map. onMapReady calls it again once the map exists.
        val pickup = viewModel.pickupAddress ?: return
        if (map == null) return
        view.mapOverlayView.drawAddressMarkers(pickup, viewModel.destinationAddresses)
        val points = viewModel.routePoints
        // No line is drawn for an empty point list, but fitMapBounds is still called.
        if (points.isNotEmpty()) view.mapOverlayView.drawRoute(points, cameraIdle)
        view.mapOverlayView.fitMapBounds(points)
    }

    /**
     * A load selects only a category that isn't selected yet: a refresh keeps the selection and the
     * person's price.
     */
    private fun updateCategories(reselect: Boolean = true) {
        val info = viewModel.categoriesInfo
        // selectedId is HomeViewModel's selection before this update. Suppose reselect is false
        // and both sides have id 3: selectCategory is skipped. If the legacy list marks id 5
        // instead, selectCategory(5) runs.
        val selectedId = homeViewModel.stateFlow.value.categoriesState.categories.firstOrNull { it.selected }?.id
        homeViewModel.updateCategoriesLoading(info.isLoading)
        homeViewModel.updateCategories(info.categories.map { it.toCategory(info.isAutoSearchEnabled) })
        info.categories.firstOrNull { it.selected }?.takeIf { reselect || it.id != selectedId }
            ?.let { homeViewModel.selectCategory(it.id) }
        updateCarsList(info)
    }

    /**
     * The drivers sheet is offered in the categories step where direct requests are enabled.
     */
    private fun updateCarsList(info: CarClassesInfo) {
        if (viewModel.state == HomeViewViewModel.State.CLASSES && info.isDirectRequestEnabled) {
            // The sheet is created only once in the categories step; later updates keep it.
            if (view.carsList == null) {
                view.addCarsList(DriversContainerView(requireContext(), serviceProvider.drivers()).also {
                    it.delegate = DriversDelegateImpl()
                })
            }
        } else {
            view.removeCarsList()
        }
    }

    private fun findCategory(id: Long): CarClassInfo? =
        viewModel.categoriesInfo.categories.firstOrNull { it.id == id }

    private fun requestSelectedCategory() {
        // Nothing happens if no category is marked selected.
        val category = viewModel.categoriesInfo.categories.firstOrNull { it.selected } ?: return
        val adjustPriceViewModel = homeViewModel.adjustPriceViewModel
        val paymentMethod = paymentMethodsViewModel.stateFlow.value.selectedItem
        // Only a Contract payment type carries a company id. Any other method, or none, takes the
        // direct path.
        val contractCompanyId = (paymentMethod?.data?.type as? com.quasavio.ee.shared.payment.domain.model.PaymentMethodType.Contract)?.contractCompanyId
        val rideReasonOverlay = view.rideReasonOverlay
        // Contract rides may need a ride reason before the request goes out.
        if (contractCompanyId == null || !viewModel.isContractRideReasonRequired || rideReasonOverlay == null) {
            viewModel.onConfirmCategoryClick(category, adjustPriceViewModel)
            return
        }
        // The loading indicator covers the wait until the overlay shows reasons.
        // onDisplayingReasons and onNavigateUp hide it again.
        viewModel.showLoading()
        rideReasonOverlay.show(
            companyId = contractCompanyId,
            onNavigateUp = {
                hideKeyboard()
                rideReasonOverlay.hide()
                viewModel.hideLoading()
            },
            onDisplayingReasons = { viewModel.hideLoading() },
            onReasonConfirmed = { reasonId, comment ->
                hideKeyboard()
                rideReasonOverlay.hide()
                viewModel.onConfirmCategoryClick(category, adjustPriceViewModel, reasonId, comment)
            },
            onReasonNotRequired = {
                rideReasonOverlay.hide()
                viewModel.onConfirmCategoryClick(category, adjustPriceViewModel)
            },
        )
    }

    private fun startRequesting() {
        // The trip id, the map and the pickup must all be present; otherwise nothing starts and
        // the requesting view keeps its visibility.
        val tripId = viewModel.requestingTripId ?: return
        val googleMap = map ?: return
        val pickup = viewModel.pickupAddress ?: return
        view.requestingView.visibility = View.VISIBLE
        // stop comes before start so that a second start never runs alongside the first.
        view.requestingView.stop()
        // It runs in the view's lifecycle scope, so it also ends when the view is destroyed.
        view.requestingView.start(
            scope = viewLifecycleOwner.lifecycleScope,
            tripId = tripId,
            map = googleMap,
            pickup = pickup.latLng.toLatLng(),
            onCancelClick = ::onCancelRequestButtonClicked,
        )
    }

    internal fun onCancelRequestButtonClicked() {
        L.d(TAG, "onCancelRequestButtonClicked")
        viewModel.cancelAutoSearch()
    }

    private fun showNeed(needViewModel: NeedViewModel) {
        // The state is set directly, bypassing updateState, so the panels are hidden by hand on
        // the next line.
        viewModel.state = HomeViewViewModel.State.OFFERING
        view.setCategoriesShown(false, addressShown = false)
        // Old content is removed first, so the container holds only one need composition.
        view.needContainer.removeComposeViews()
        view.needContainer.visibility = View.VISIBLE
        view.needContainer.addComposeView { NeedViewContent(needViewModel)() }
    }

    private fun hideNeed() {
        view.needContainer.removeComposeViews()
        view.needContainer.visibility = View.GONE
    }

    internal fun onCommentWidgetClicked() {
        L.d(TAG, "onCommentWidgetClicked")
        // A blank comment is stored as null.
        view.addCommentOverlay.show(
            initialComment = viewModel.categoryComment.value,
            placeholder = null,
            onNavigateUp = {
                hideKeyboard()
                view.addCommentOverlay.hide()
            },
            onAddComment = { comment ->
                hideKeyboard()
                view.addCommentOverlay.hide()
                viewModel.categoryComment.value = comment.takeIf { it.isNotBlank() }
            },
        )
    }

    private fun showPaymentMethods() {
        // An open payment overlay is left as it is.
        if (view.paymentMethodsModalOverlay.isDisplayed()) return
        view.paymentMethodsModalOverlay.show(
            viewModel = paymentMethodsViewModel,
            onNavigateToCreditCardDetails = { navController?.navigateToCreditCardDetails(it) },
            onNavigateToAddCreditCard = { navController?.navigateToAddCreditCard() },
        )
    }

    private fun onPaymentStateChanged(selectedItem: PaymentMethodUiModel?) {
        // A null selected method skips this update, but the steps below still run.
        selectedItem?.let(homeViewModel::updatePaymentMethod)
        // The drivers sheet is refreshed only while it is expanded.
        viewModel.onPaymentOptionChanged()
        if (view.carsList?.isExpanded == true) {
            view.carsList?.refresh(true)
        }
    }

    internal fun animatePickupMarkerIn() {
        view.addressContainer.slidePickupMarker()
    }

    internal fun handleScheduledState() {
        // This reads the current state instead of taking one, so the animation job can call it
        // later and still get fresh data.
        val state = homeViewModel.stateFlow.value
        view.addressContainer.setScheduledLater(state.scheduledLaterState)
        view.scheduledWidgetState = state.scheduledWidgetState
    }

    private fun showScheduledTripsOverlay() {
        if (view.scheduledTripsOverlay.isDisplayed) return
        view.scheduledTripsOverlay.show(onNavigateUp = ::hideScheduledTripsOverlay)
    }

    internal fun hideScheduledTripsOverlay() {
        view.scheduledTripsOverlay.hide()
    }

    /**
     * selectedDateMs is null for a new booking. The booking passes its own time when the user
     * changes it.
     */
    private fun showScheduledDateTimeOverlay(selectedDateMs: Long? = null) {
        if (view.scheduledDateTimeOverlay.isDisplayed) return
        view.scheduledDateTimeOverlay.show(
            selectedDateMs = selectedDateMs,
            onNavigateUp = { view.scheduledDateTimeOverlay.hide() },
            onNavigateNext = { dateTimeMs, title ->
                view.scheduledDateTimeOverlay.hide()
                if (view.scheduledTripOverlay.isInitialized) {
                    // An existing booking only changes its time. Otherwise a new booking starts by
                    // choosing a route in SCHEDULED, with the pickup inactive.
                    view.scheduledTripOverlay.changeDateTime(dateTimeMs)
                } else {
                    viewModel.scheduledMode = HomeViewViewModel.ScheduledMode.ChooseRoute(dateTimeMs, title)
                    updateState(HomeViewViewModel.State.SCHEDULED)
                    editRoute(pickupActive = false)
                }
            },
        )
    }

    private fun showScheduledTrip(dateTimeMs: Long, waypoints: List<Waypoint>) {
        view.setCategoriesShown(false, addressShown = false) // the booking lies over the map alone
        // The overlay hands back an encoded polyline, which is decoded and drawn here. The overlay
        // is made visible again because SCHEDULED hid it.
        view.scheduledTripOverlay.show(
            config = CreateScheduledTripConfig(dateTimeMs, waypoints.map { it.toScheduledAddress() }),
            renderRoute = { line ->
                val points = GeoRouteResponseTypeAdapter.listFromEncodedPath(line)
                view.mapOverlayView.visibility = View.VISIBLE
                view.mapOverlayView.drawRoute(points, cameraIdle)
                view.mapOverlayView.fitMapBounds(points)
            },
            onNavigateUp = ::closeScheduledTrip,
            onNavigateToAddCreditCard = { navController?.navigateToAddCreditCard() },
            onNavigateToCreditCardDetails = { navController?.navigateToCreditCardDetails(it) },
            onNavigateToDateTime = { selectedTimeMs -> showScheduledDateTimeOverlay(selectedTimeMs) },
            onNavigateToScheduledTrips = {
                closeScheduledTrip()
                showScheduledTripsOverlay()
            },
        )
    }

    private fun closeScheduledTrip() {
        // dispose = true ends the booking. Route editing hides it with dispose = false so that it
        // can come back.
        view.scheduledTripOverlay.hide(dispose = true)
        viewModel.scheduledMode = null
        updateState(HomeViewViewModel.State.ADDRESS)
    }

    /**
     * Opens the route editor with the current pickup and destinations.
     */
    private fun editRoute(pickupActive: Boolean) {
        // The pickup comes first if set, then the destinations, which is the order
        // onRouteConfirmed reads back.
        val route = listOfNotNull(viewModel.pickupAddress) + viewModel.destinationAddresses
        view.addressContainer.editRoute(route.map { Waypoint(it.toSharedAddress()) }, pickupActive)
    }

    private fun onDropMarkerClicked() {
        L.d(TAG, "onDropMarkerClicked")
        when (viewModel.state) {
            // In CLASSES each marker leads back to route entry, with the matching waypoint active.
            HomeViewViewModel.State.CLASSES -> {
                updateState(HomeViewViewModel.State.ADDRESS)
                editRoute(pickupActive = false)
            }
            // In SCHEDULED the drop marker edits the open booking's route. Without a scheduled
            // title, return leaves the whole method.
            HomeViewViewModel.State.SCHEDULED -> if (view.scheduledTripOverlay.isInitialized) {
                viewModel.scheduledMode = HomeViewViewModel.ScheduledMode.EditRoute(
                    viewModel.scheduledMode?.title ?: return
                )
                view.scheduledTripOverlay.hide(dispose = false)
                view.setCategoriesShown(false)
                editRoute(pickupActive = false)
            }
            else -> {}
        }
    }

    private fun onPickMarkerClicked() {
        L.d(TAG, "onPickMarkerClicked")
        if (viewModel.state == HomeViewViewModel.State.CLASSES) {
            updateState(HomeViewViewModel.State.ADDRESS)
            editRoute(pickupActive = true)
        }
    }

    private fun onMenuButtonClicked() {
        L.d(TAG, "onMenuButtonClicked")
        openDrawer()
    }

    private fun updateMyLocationEnabled() {
        // The dot is on only with the location permission. It is recomputed on start, on map ready
        // and when the permission changes.
        map?.isMyLocationEnabled = activity?.isLocationPermissionGranted() == true
    }

    private fun moveCamera(location: LatLng, zoom: Float = MAP_ZOOM) {
        // The flag is cleared before a programmatic move so that the move is not treated as a
        // gesture.
        cameraMovedByGesture = false
        map?.animateCamera(CameraUpdateFactory.newLatLngZoom(location, zoom))
    }

    /*
    ####################################################################################################
    |--------------------------------------HELPER CLASSES---------------------------------------
    ####################################################################################################
     */

    private inner class TripRouteDelegateImpl : TripRouteDelegate {

        override fun isDelivery() = viewModel.deliveryMode

        /**
         * A booking's title replaces the editor title; for a ride it is null.
         */
        override fun customTitle(): UiText? = viewModel.scheduledMode?.title

        override fun isMultiStepRouteAllowed() = viewModel.isMultiStepTripAllowed

        override fun isKeyboardShown() = this@HomeFragment.isKeyboardShown

        override fun myLocation() = viewModel.myLocation

        override fun lastUsedLocation() = viewModel.lastTaskLocation

        override fun centerMapOnLocation(lat: Double, lng: Double, biggerZoom: Boolean) {
            // biggerZoom zooms one step closer, 18.4 instead of 17.4.
            moveCamera(LatLng(lat, lng), if (biggerZoom) MAP_ZOOM + 1f else MAP_ZOOM)
        }

        override fun hideKeyboard(view: View?, onHide: () -> Unit) =
            this@HomeFragment.hideKeyboard(view, onHide)

        override fun onStepChanged() {
            // The service buttons and the token badge show only on the landing step.
            view.serviceButtons.isButtonsVisible.value = view.addressContainer.isLanding()
            view.tokenOnboardingBadge.visibility = if (view.addressContainer.isLanding()) View.VISIBLE else View.GONE
            // Left for the landing, a delivery's route is over: a route from there is a ride. A route
            // edited from the categories passes the landing on its way and keeps the mode.
            if (view.addressContainer.isInitial()) view.post {
                // The check runs again after post, so delivery mode is dropped only if the editor
                // is still at its start and the screen is in ADDRESS.
                if (view.addressContainer.isInitial() && viewModel.state == HomeViewViewModel.State.ADDRESS) viewModel.deliveryMode = false
            }
        }

        override fun onRouteEditCanceled() {
            // Cancelling returns to where editing began: the booking for EditRoute, no booking for
            // ChooseRoute, and the categories for a ride.
            when (val mode = viewModel.scheduledMode) {
                is HomeViewViewModel.ScheduledMode.EditRoute -> {
                    view.setCategoriesShown(false, addressShown = false)
                    view.scheduledTripOverlay.show()
                }
                is HomeViewViewModel.ScheduledMode.ChooseRoute -> closeScheduledTrip()
                null -> updateState(HomeViewViewModel.State.CLASSES) // a ride's route is edited from the categories
            }
        }

        override fun onRouteConfirmed(waypoints: List<Waypoint>) {
            val addresses = waypoints.map { it.address.toAddress() }
            // The first waypoint becomes the pickup and the rest become destinations. An empty
            // list clears both.
            viewModel.pickupAddress = addresses.firstOrNull()
            viewModel.destinationAddresses = addresses.drop(1)
            when (val mode = viewModel.scheduledMode) {
                is HomeViewViewModel.ScheduledMode.ChooseRoute -> showScheduledTrip(mode.dateTimeMs, waypoints)
                is HomeViewViewModel.ScheduledMode.EditRoute -> {
                    view.scheduledTripOverlay.changeRoute(waypoints.map { it.toScheduledAddress() })
                    view.setCategoriesShown(false, addressShown = false)
                    view.scheduledTripOverlay.show()
                }
                null -> updateState(HomeViewViewModel.State.CLASSES)
            }
        }
    }

    private inner class DriversDelegateImpl : DriversContainerView.Delegate {
        /**
         * This is read on each access, so the sheet always sees the current payment method.
         */
        override val paymentMethod: PaymentMethodUiModel?
            get() = paymentMethodsViewModel.stateFlow.value.selectedItem

        override fun onSlide(offset: Float) = view.slideCategories(offset)
        override fun onExpanded() {}
        override fun onCollapsed() {}
        override fun onDetailsExpanded() {}
        override fun onDetailsCollapsed() {}
        /**
         * A request from the drivers sheet clears the categories, and cancelling it reloads them.
         */
        override fun onRequestStarted() {
            viewModel.cleanupCategories()
        }
        override fun onRequestCanceled() {
            viewModel.reloadCategories()
        }
    }
}

/**
 * A null city becomes an empty city, and the coordinates are copied into the map's LatLng type.
 */
private fun SharedAddress.toAddress() =
    Address(street, city ?: "", LatLng(latLng.lat, latLng.lng), placeId)

private fun Address.toSharedAddress() =
    SharedAddress(street, city, SharedLatLng(latLng.latitude, latLng.longitude), placeId)

/**
 * Only the street, coordinates and place id carry over; the city is dropped.
 */
private fun Waypoint.toScheduledAddress() =
    ScheduledAddress(address.street, address.latLng, address.placeId)

/**
 * The shared categories view model works on domain categories; the legacy list carries the same
 * facts.
 */
private fun CarClassInfo.toCategory(isAutoSearchEnabled: Boolean) = Category(
    id = id,
    flag = flag.orEmpty(),
    type = if (isDelivery) CategoryType.Delivery else CategoryType.Other,
    title = title,
    description = description,
    position = position,
    eta = eta?.toFloat(),
    averageEta = averageEta?.toFloat(),
    tariff = price.currencyCode?.let { code ->
        CategoryTariff(id, price.priceRaw, price.fullPriceRaw, Currency.forCode(code))
    },
    isAutoSearchAlwaysEnabled = isAutoSearchEnabled,
    isDealCategory = isDeal,
    isBusy = isBusy,
)
