/*
 * Runs a map-based address flow inside a FrameLayout that stacks four children: a pickup panel
 * with suggestions, a route editor, a choose-on-map overlay and a floating confirm button. The
 * ordered Step value decides which children show, and every transition goes through
 * updateCurrentStep, which tells the delegate and animates the suggestions panel through
 * slideSuggestions. setUp must run first: it stores the lifecycle owner and delegate, gets the
 * basic route view model and collects its state and events for the whole lifetime. A separate trip
 * route view model is built for each editing session and released by clearTripRouteViewModel. Map
 * movement and idle callbacks geocode into whichever view model matches the step, and a submitted
 * route goes to delegate.onRouteConfirmed.
 */
package com.quasavio.ee.presentation.address

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import com.quasavio.ee.AppComponent
import com.quasavio.ee.R
import com.quasavio.ee.feature.trip.route.TripRouteView
import com.quasavio.ee.presentation.asRipple
import com.quasavio.ee.presentation.setBackgroundCompat
import com.quasavio.ee.presentation.setElevationCompat
import com.quasavio.ee.presentation.shapeDrawable
import com.quasavio.ee.presentation.util.AnimationUtil
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.feature.location.domain.model.Address
import com.quasavio.ee.shared.feature.location.domain.model.Waypoint
import com.quasavio.ee.shared.feature.location.domain.model.toWaypointAddress
import com.quasavio.ee.shared.feature.location.presentation.basic_trip_route.BasicRouteUiEvent
import com.quasavio.ee.shared.feature.location.presentation.basic_trip_route.BasicRouteUiState
import com.quasavio.ee.shared.feature.location.presentation.basic_trip_route.BasicRouteViewModel
import com.quasavio.ee.shared.feature.location.presentation.basic_trip_route.BasicRouteViewModelImpl
import com.quasavio.ee.shared.feature.location.presentation.trip_route.TripRouteConfig
import com.quasavio.ee.shared.feature.location.presentation.trip_route.TripRouteUiEvent
import com.quasavio.ee.shared.feature.location.presentation.trip_route.TripRouteUiState
import com.quasavio.ee.shared.feature.location.presentation.trip_route.TripRouteViewModel
import com.quasavio.ee.shared.feature.location.presentation.trip_route.WaypointUiModel
import com.quasavio.ee.shared.trip.presentation.scheduled.widget.ScheduledWidgetUiState
import com.quasavio.ee.shared.us_token.presentation.widget.UsTokenState
import com.quasavio.ee.ui.common.Colors
import com.quasavio.ee.util.Device
import com.quasavio.ee.util.TimeMachine
import com.quasavio.ee.util.dp
import com.quasavio.ee.util.dpf
import com.quasavio.ee.util.log.L
import com.quasavio.ee.util.noArgsViewModelFactory
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.core.parameter.parametersOf
import kotlin.math.round as rint
import kotlin.math.roundToInt

class AddressContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val initialView = TripRouteInitialView(context)
    private val chooseOnMap = ChooseOnMapView(context)
    private val routeView = TripRouteView(context)
    /**
     * Starts at 0.01 scale and INVISIBLE, so showConfirmRouteButton can grow it from almost
     * nothing. Its size is 15% of screen width, e.g. 1080 px gives 162 px.
     */
    private val confirmRoute = ImageButton(context).apply {
        id = R.id.btn_skip
        setImageResource(R.drawable.ic_arrow_next)
        setElevationCompat(2f.dpf)
        setBackgroundCompat(shapeDrawable(Colors.BRAND_PURPLE, CONFIRM_ROUTE_BTN_SIZE.toFloat()).asRipple())
        scaleX = 0.01f
        scaleY = 0.01f
        visibility = INVISIBLE
    }

    private var lifecycleOwner: LifecycleOwner? = null

    /**
     * Code compares steps by declaration order with < and >, so currentStep must only hold Step
     * values in that order.
     */
    private var currentStep = Step.Created
    /**
     * Set only by editRoute and cleared by startNewRoute. When true, backing out of the editor
     * also reports onRouteEditCanceled to the delegate.
     */
    private var skipInitialStep = false
    /**
     * Written when the camera starts moving and reset at the end of every onMapIdle, so each idle
     * sees only the movement that led to it.
     */
    private var cameraMovedByGesture = false

    /**
     * True between the start and end callbacks of an animated slide, so the delayed slide-back
     * does not start a second animation over a running one.
     */
    private var suggestionsAnimationInProgress = false
    /**
     * True while the shrink animation runs and visibility is still VISIBLE, which lets
     * showConfirmRouteButton tell a hiding button from a shown one.
     */
    private var confirmRouteHiding = false
    private var isPickupMarkerFadeInAllowed = true

    /**
     * Created once in setUp and kept. viewModel and both jobs below belong to the current editing
     * session only and are null between sessions.
     */
    private var basicRouteViewModel: BasicRouteViewModel? = null
    private var viewModel: TripRouteViewModel? = null
    private var stateJob: Job? = null
    private var eventJob: Job? = null
    /**
     * Delayed after a gesture drag ends so the panel returns to default height a moment later. It
     * is cancelled when a new drag starts, on a non-gesture idle and on where-to.
     */
    private val slideSuggestionsAfterMapDraggingAction = Runnable {
        if (!suggestionsAnimationInProgress) {
            slideSuggestions(SUGGESTIONS_DEFAULT_HEIGHT, true, true)
        }
    }

    /**
     * Assigned in setUp. Calls made outside setUp's closures go through ?. and do nothing before
     * setUp.
     */
    internal var delegate: TripRouteDelegate? = null

    /**
     * Children draw in the order added, so chooseOnMap, added last, covers the others when
     * visible. The confirm button's 2dp elevation also affects its drawing order.
     */
    init {
        addView(initialView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        addView(routeView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        routeView.visibility = INVISIBLE
        addView(confirmRoute, FrameLayout.LayoutParams(CONFIRM_ROUTE_BTN_SIZE, CONFIRM_ROUTE_BTN_SIZE).apply {
            marginEnd = 20f.dp
            bottomMargin = 20f.dp
            gravity = Gravity.BOTTOM or Gravity.END
        })

        addView(chooseOnMap, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        chooseOnMap.visibility = INVISIBLE
    }

    /**
     * True for Created and Initial, the steps before the route editor opens.
     */
    fun isLanding(): Boolean = currentStep < Step.Suggestions

    fun isInitial(): Boolean = currentStep == Step.Initial

    /**
     * Must be called before any path that reaches createTripRouteViewModel, since that path
     * dereferences lifecycleOwner with !!.
     */
    fun setUp(
        storeOwner: ViewModelStoreOwner,
        lifecycleOwner: LifecycleOwner,
        delegate: TripRouteDelegate,
    ) {
        this.lifecycleOwner = lifecycleOwner
        this.delegate = delegate

        val vmFactory = noArgsViewModelFactory { BasicRouteViewModelImpl() }
        // The provider returns the same instance for this store owner on later calls, so a
        // repeated setUp reuses the existing basic view model.
        val viewModel = ViewModelProvider(storeOwner, vmFactory).get(BasicRouteViewModelImpl::class.java)
        basicRouteViewModel = viewModel

        initialView.onPickupLocationClickListener = { onPickupLabelClicked() }
        initialView.suggestions.addressContainer.setOnClickListener { onInitialWhereToClicked() }
        initialView.onSuggestionClickListener = { suggestion ->
            viewModel.selectSuggestion(suggestion.id)
        }

        chooseOnMap.header.back.setOnClickListener { onChooseOnMapBackClicked() }
        // Returns to the editor without submitting; the confirm handler below submits the geocoded
        // point first and then returns.
        chooseOnMap.header.address.setOnClickListener { updateCurrentStep(Step.Suggestions) }
        chooseOnMap.confirm.setOnClickListener {
            this.viewModel?.submitGeocode()
            updateCurrentStep(Step.Suggestions)
        }
        // In Initial the basic view model's state decides; otherwise the trip route view model is
        // used. When the keyboard is open it is hidden first and the confirm runs in its callback.
        // With no trip route view model, the click does nothing.
        confirmRoute.setOnClickListener {
            if (isInitial()) {
                onConfirmRouteClicked(viewModel.stateFlow.value)
            } else {
                this.viewModel?.let { vm ->
                    if (delegate.isKeyboardShown()) {
                        delegate.hideKeyboard(null) { onConfirmRouteClicked(vm.stateFlow.value, vm.waypointsFlow.value.waypoints) }
                    } else {
                        onConfirmRouteClicked(vm.stateFlow.value, vm.waypointsFlow.value.waypoints)
                    }
                }
            }
        }

        // Collected for the lifetime of lifecycleOwner. Each state rebinds the pickup panel with
        // the current location and rechecks the confirm button.
        viewModel.stateFlow
            .onEach { state ->
                initialView.bindUi(state, delegate.myLocation())
                updateConfirmRouteBtnVisibility()
            }
            .launchIn(lifecycleOwner.lifecycleScope)
        viewModel.eventFlow
            .onEach { event -> processUiEvent(event) }
            .launchIn(lifecycleOwner.lifecycleScope)

        initialView.onSwipeUpListener = { onInitialWhereToClicked() }
    }

    fun setOnMenuClickListener(listener: () -> Unit) {
        initialView.onMenuClickListener = listener
    }

    fun setShowMenuBadge(show: Boolean) {
        initialView.setShowMenuBadge(show)
    }

    fun setTokenState(state: UsTokenState?) {
        initialView.setTokenState(state)
    }

    /**
     * Moves the step back to Created before asking for Initial, because updateCurrentStep ignores
     * a step equal to the current one. If the panel was in use, it is first snapped to default
     * height without animation, and then the given point is geocoded as pickup and centered.
     */
    fun startNewRoute(lat: Double, lng: Double) {
        L.d(TAG, "Start new route")
        skipInitialStep = false
        if (currentStep > Step.Created) {
            slideSuggestions(SUGGESTIONS_DEFAULT_HEIGHT, false, false)
        }
        currentStep = Step.Created
        delegate?.onStepChanged()
        updateCurrentStep(Step.Initial)
        basicRouteViewModel?.geocode(lat = lat, lng = lng)

        delegate?.centerMapOnLocation(lat = lat, lng = lng)
    }

    /**
     * The active index points at pickup or at the last waypoint, e.g. three waypoints without
     * pickupActive give index 2. The panel snaps to default height, then Created to Suggestions
     * animates it to expanded height.
     */
    fun editRoute(route: List<Waypoint>, pickupActive: Boolean = false) {
        L.d(TAG, "Edit route")
        skipInitialStep = true
        currentStep = Step.Created
        createTripRouteViewModel(
            initialWaypoints = route,
            initialLocation = userLocation(),
            activeWaypointIndex = if (pickupActive) 0 else route.lastIndex
        )
        delegate?.onStepChanged()
        slideSuggestions(SUGGESTIONS_DEFAULT_HEIGHT, false, false)
        updateCurrentStep(Step.Suggestions)
    }

    fun onMapPaddingChanged(topPx: Int, bottomPx: Int) {
        initialView.onMapPaddingChanged(topPx, bottomPx)
        chooseOnMap.onMapPaddingChanged(topPx, bottomPx)
    }

    /**
     * Non-gesture movements are only recorded, so onMapIdle can pick an immediate rather than a
     * delayed slide.
     */
    fun onMapStartedMoving(byGesture: Boolean) {
        cameraMovedByGesture = byGesture

        if (!byGesture) return

        when (currentStep) {
            Step.Initial -> {
                initialView.setPinLifted(true)

                // Cancels any pending slide-back and lowers the panel to drag height for as long
                // as the finger moves the map.
                TimeMachine.cancelMessage(slideSuggestionsAfterMapDraggingAction)
                slideSuggestions(TripRouteInitialView.SUG_DRAG_MAP_HEIGHT, true, true)
            }
            Step.ChooseOnMap -> chooseOnMap.setPinLifted(true)
            else -> {}
        }
    }

    /**
     * Geocodes the map center only in Initial (basic view model) or ChooseOnMap (trip route view
     * model). In every other step only the gesture flag is reset.
     */
    fun onMapIdle(lat: Double, lng: Double) {
        L.d(TAG, "On map idle")
        if (currentStep == Step.Initial) {
            basicRouteViewModel?.geocode(lat = lat, lng = lng)
            initialView.setPinLifted(false)

            if (cameraMovedByGesture) {
                // After a gesture the slide back to default height is delayed by
                // SLIDE_SUGGESTIONS_AFTER_MAP_DRAGGING_ACTION_DELAY; after a programmatic move it
                // happens at once.
                TimeMachine.resendMessageToTheFuture(slideSuggestionsAfterMapDraggingAction, SLIDE_SUGGESTIONS_AFTER_MAP_DRAGGING_ACTION_DELAY)
            } else {
                TimeMachine.cancelMessage(slideSuggestionsAfterMapDraggingAction)
                slideSuggestions(SUGGESTIONS_DEFAULT_HEIGHT, true, true)
            }

        } else if (currentStep == Step.ChooseOnMap) {
            viewModel?.geocode(lat = lat, lng = lng)
            chooseOnMap.setPinLifted(false)
        }

        cameraMovedByGesture = false
    }

    fun setScheduledLater(state: ScheduledWidgetUiState?) {
        initialView.setScheduledLater(state)
    }

    /**
     * Ignored before Suggestions because only the route editor offers set-on-map. The keyboard is
     * hidden first, if shown.
     */
    internal fun onSetOnMapClick() {
        if (currentStep < Step.Suggestions) return

        delegate?.let { delegate ->
            if (delegate.isKeyboardShown()) {
                delegate.hideKeyboard(null) { updateCurrentStep(Step.ChooseOnMap) }
            } else {
                updateCurrentStep(Step.ChooseOnMap)
            }
        }
    }

    /**
     * Returns true when the back press was consumed: Suggestions closes the editor and ChooseOnMap
     * returns to it. Created and Initial leave it to the caller.
     */
    fun onBackPressed(): Boolean {
        return when (currentStep) {
            Step.Suggestions -> { onWaypointsBackClicked(); true }
            Step.ChooseOnMap -> { updateCurrentStep(Step.Suggestions); true }
            else -> false
        }
    }

    fun getPickup(): Address? {
        return basicRouteViewModel?.stateFlow?.value?.pickup?.data
    }

    /**
     * Clears any previous session first, so at most one trip route view model and one pair of
     * collectors exist. The view model comes from Koin's root scope with the config as parameter,
     * and its collector jobs are kept so clearTripRouteViewModel can cancel them.
     */
    private fun createTripRouteViewModel(
        initialWaypoints: List<Waypoint>,
        initialLocation: LatLng?,
        activeWaypointIndex: Int,
    ) {
        clearTripRouteViewModel()
        // Multi-step routes allow five waypoints, otherwise two: pickup and one destination.
        val maxWaypoints = if (delegate?.isMultiStepRouteAllowed() == true) {
            5
        } else {
            2
        }
        val config = TripRouteConfig(
            customTitle = delegate?.customTitle(),
            maxWaypointsCount = maxWaypoints,
            pickupPlaceholderKey = "trip_route_placeholder_pickup",
            destinationPlaceholderKey = if (delegate?.isDelivery() == true) {
                "trip_route_placeholder_deliver_to"
            } else {
                "trip_route_placeholder_where_to"
            },
            initialWaypoints = initialWaypoints,
            initialLocation = initialLocation,
            activeWaypointIndex = activeWaypointIndex,
        )
        val viewModel = AppComponent.koin.scopeRegistry.rootScope.get<TripRouteViewModel> { parametersOf(config) }
        this.viewModel = viewModel
        routeView.setup(
            viewModel = viewModel,
            onBackClicked = {
                if (delegate?.isKeyboardShown() == true) {
                    delegate?.hideKeyboard(null) { onWaypointsBackClicked() }
                } else {
                    onWaypointsBackClicked()
                }
            },
            onSetOnMapClicked = ::onSetOnMapClick
        )

        viewModel.stateFlow
            .onEach { state -> bindUi(state) }
            .also { flow -> stateJob = flow.launchIn(lifecycleOwner!!.lifecycleScope) }
        viewModel.eventFlow
            .onEach { event -> processUiEvent(event) }
            .also { flow -> eventJob = flow.launchIn(lifecycleOwner!!.lifecycleScope) }
    }

    /**
     * Collectors are cancelled before the view model is cleared and the editor view reset, so
     * later emissions of the old view model are no longer bound.
     */
    private fun clearTripRouteViewModel() {
        stateJob?.cancel()
        eventJob?.cancel()
        viewModel?.clear()
        viewModel = null
        routeView.clear()
    }

    /**
     * prevStep is read before currentStep changes because the slide choices below depend on where
     * the transition came from.
     */
    internal fun updateCurrentStep(step: Step) {
        val prevStep = currentStep
        if (step == currentStep) return
        currentStep = step

        delegate?.onStepChanged()

         // Only Initial shows the pickup panel's top bar and suggestions. Every other step hides
         // the bar and drops the pin.
         when (step) {
             Step.Initial -> {
                 initialView.fadeInSuggestions()
                 initialView.fadeInTopBar()

                 // The equal-step return above leaves only Created as a previous step here. The
                 // Suggestions-to-Initial slide is handled further down.
                 if (prevStep <= Step.Initial) {
                     slideSuggestions(SUGGESTIONS_DEFAULT_HEIGHT, true, false)
                 }
                 initialView.suggestions.isEnabled = true
             }
             else -> {
                 initialView.fadeOutTopBar()
                 initialView.setPinLifted(false)
                 initialView.suggestions.isEnabled = false
             }
         }

        // Choosing on map titles the screen for pickup or general use and centers the map on the
        // best known address.
        if (step == Step.ChooseOnMap) {
            val waypoints = viewModel?.waypointsFlow?.value?.waypoints

            waypoints?.let {
                val activeIndex = it.indexOfFirst { wp -> wp.active }
                // Pickup mode: the first waypoint is active and not yet confirmed
                val isPickupMode = it.getOrNull(0)?.let { wp -> wp.active && !wp.isConfirmed } ?: false

                if (isPickupMode) {
                    chooseOnMap.header.title.setText(com.quasavio.ee.core_ui.R.string.confirm_pickup_location_screen_title)
                    chooseOnMap.confirm.title = context.getString(com.quasavio.ee.core_ui.R.string.confirm_pickup_location_button_title)
                } else {
                    chooseOnMap.header.title.setText(R.string.chooseOnMap_allowSetAction_title)
                    chooseOnMap.confirm.title = context.getString(R.string.common_action_confirm)
                }

                // Last geocoded waypoint up to the active one, else the waypoint being geocoded
                val geocodedWp = it.take(if (activeIndex < 0) 2 else activeIndex + 1)
                    .findLast { wp -> wp.data != null }
                    ?: viewModel?.stateFlow?.value?.geocodingWaypoint
                geocodedWp?.data?.let { address ->
                    delegate?.centerMapOnLocation(address.address.latLng.lat, address.address.latLng.lng, isPickupMode)
                }
            }
        } else {
            // Leaving choose-on-map drops its pin so it is not lifted when the overlay shows
            // again.
            chooseOnMap.setPinLifted(false)
        }

        updateConfirmRouteBtnVisibility()

        initialView.suggestions.isEnabled = step == Step.Initial
        chooseOnMap.visibility = if (step == Step.ChooseOnMap) VISIBLE else INVISIBLE

        // Animated slides set final visibilities in onSlideSuggestionsEnd. Without a slide they
        // are set directly here, since no animation callback will run.
        if (step == Step.Suggestions && prevStep < Step.Suggestions) {
            slideSuggestions(TripRouteInitialView.SUG_EXPANDED_HEIGHT, true, false)
        } else if (step == Step.Initial && prevStep == Step.Suggestions) {
            slideSuggestions(SUGGESTIONS_DEFAULT_HEIGHT, true, false)
        } else {
            initialView.visibility = if (step > Step.Initial) INVISIBLE else VISIBLE
            routeView.visibility = if (step == Step.Suggestions) VISIBLE else INVISIBLE
        }
    }

    // *****************************************************************************
    // Observers
    // *****************************************************************************

    private fun bindUi(state: TripRouteUiState) {
        // Runs for each trip route state. A blank geocoded text keeps the previous header address,
        // and while geocoding the header is dimmed, the progress bar shown and confirm disabled.
        L.d(TAG, "Bind Ui: $state")
        updateConfirmRouteBtnVisibility()

        state.geocodingWaypoint?.textFieldState
            ?.text
            ?.value
            ?.takeUnless { it.isBlank() }
            ?.let { text -> chooseOnMap.header.address.text = text }
        chooseOnMap.header.address.alpha = if (state.geocodeLoading) 0.5f else 1f
        chooseOnMap.header.progressBar.visibility = if (state.geocodeLoading) VISIBLE else INVISIBLE
        chooseOnMap.confirm.isEnabled = !state.geocodeLoading
    }

    /**
     * Events from the basic view model: a destination click is ignored and a submit passes its
     * waypoints to the delegate as addresses.
     */
    private fun processUiEvent(event: BasicRouteUiEvent) {
        L.d(TAG, "Process BasicRouteUiEvent")
        when (event) {
            is BasicRouteUiEvent.OnDestinationClicked -> {}
            is BasicRouteUiEvent.OnSubmit -> delegate?.onRouteConfirmed(event.waypoints.map { it.toWaypointAddress() })
        }
    }

    /**
     * The handling is wrapped in a lambda so it can run either at once or after the keyboard has
     * been hidden.
     */
    private fun processUiEvent(event: TripRouteUiEvent) {
        L.d(TAG, "Process TripRouteUiEvent: ${event.name}")
        val processEvent = {
            when (event) {
                is TripRouteUiEvent.OnSubmit -> {
                    // The confirmed route leaves the editor; the delegate shows the next step.
                    updateCurrentStep(Step.Initial)
                    delegate?.onRouteConfirmed(event.waypoints)
                }
                is TripRouteUiEvent.OnPickupConfirmationRequest -> updateCurrentStep(Step.ChooseOnMap)
            }
        }
        if (delegate?.isKeyboardShown() == true) {
            delegate?.hideKeyboard(null) { processEvent() }
        } else {
            processEvent()
        }
    }

    // *****************************************************************************
    // Views event listeners
    // *****************************************************************************

    private fun onPickupLabelClicked() {
        // Ignores the tap while the pickup is still geocoding, then opens the editor with the
        // pickup slot (index 0) active. Without a geocoded pickup the initial list is empty.
        val loading = basicRouteViewModel?.stateFlow?.value?.geocodeLoading ?: false
        L.d(TAG, "onPickupLabelClicked, loading $loading")
        if (loading) return

        val waypoints = listOfNotNull(getPickup()?.toWaypointAddress())
        createTripRouteViewModel(initialWaypoints = waypoints, initialLocation = userLocation(), activeWaypointIndex = 0)
        updateCurrentStep(Step.Suggestions)
    }

    fun onInitialWhereToClicked() {
        L.d(TAG, "onInitialWhereToClicked")
        // Cancels the pending slide-back so it cannot act on the panel after the editor opens. The
        // editor starts with index 1, the destination slot, active.
        TimeMachine.cancelMessage(slideSuggestionsAfterMapDraggingAction)

        val waypoints = listOfNotNull(getPickup()?.toWaypointAddress())
        createTripRouteViewModel(initialWaypoints = waypoints, initialLocation = userLocation(), activeWaypointIndex = 1)
        updateCurrentStep(Step.Suggestions)
    }

    /**
     * In Initial the confirm button only opens the editor, and only when the basic state is valid.
     */
    private fun onConfirmRouteClicked(basicRouteUiState: BasicRouteUiState) {
        if (basicRouteUiState.isValid) onInitialWhereToClicked()
    }

    internal fun onConfirmRouteClicked(
        tripRouteUiState: TripRouteUiState,
        waypoints: List<WaypointUiModel>,
    ) {
        // Waypoints without data are dropped, and the submit goes through processUiEvent like a
        // view model submit.
        if (tripRouteUiState.isValid) processUiEvent(TripRouteUiEvent.OnSubmit(waypoints.mapNotNull { it.data }))
    }

    /**
     * Calls the active waypoint's makeActive callback, if any, before returning to the editor.
     */
    private fun onChooseOnMapBackClicked() {
        viewModel
            ?.waypointsFlow
            ?.value
            ?.waypoints
            ?.find { it.active }
            ?.makeActive
            ?.invoke()
        updateCurrentStep(Step.Suggestions)
    }

    /**
     * Ends the editing session and returns to Initial, and for an edited route also reports the
     * cancel.
     */
    internal fun onWaypointsBackClicked() {
        L.d(TAG, "onWaypointsBackClicked")
        clearTripRouteViewModel()
        updateCurrentStep(Step.Initial)
        // An edited route never went through Initial, so back also cancels the edit: the delegate
        // returns to the step the edit was opened from.
        if (skipInitialStep) delegate?.onRouteEditCanceled()
    }

    // *****************************************************************************
    // View tools
    // *****************************************************************************

    private fun updateConfirmRouteBtnVisibility() {
        // The button shows only in Suggestions with a valid trip route state. Without a trip route
        // view model isValid is false and the button hides.
        val isValid = viewModel?.stateFlow?.value?.isValid ?: false
        if (currentStep == Step.Suggestions && isValid) {
            showConfirmRouteButton()
        } else {
            hideConfirmRouteButton()
        }
    }

    private fun showConfirmRouteButton() {
        // Returns only when the button is fully shown. A running hide is cancelled and turned into
        // a grow.
        if (confirmRoute.visibility == VISIBLE && !confirmRouteHiding) return

        confirmRouteHiding = false
        confirmRoute.animate().cancel()
        confirmRoute.visibility = VISIBLE
        confirmRoute.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
    }

    private fun hideConfirmRouteButton() {
        // Does nothing once the end action has made the button INVISIBLE. Until then, a call
        // restarts the shrink.
        if (confirmRoute.visibility == INVISIBLE) return

        confirmRouteHiding = true
        confirmRoute.animate()
            .scaleX(0.01f)
            .scaleY(0.01f)
            .setDuration(150)
            .withEndAction {
                confirmRouteHiding = false
                confirmRoute.visibility = INVISIBLE
            }
            .start()
    }

    private fun userLocation(): LatLng? {
        // Prefers the live location, then the last used one, and returns null when the delegate
        // has neither.
        val location = delegate?.myLocation() ?: delegate?.lastUsedLocation() ?: return null
        return LatLng(location.latitude, location.longitude)
    }

    /**
     * dy is the visible panel height: translationY = container height − dy, rounded. For height
     * 2000 and dy 600 the panel moves to 1400.
     */
    private fun slideSuggestions(dy: Int, animate: Boolean, allowMapDraggingDuringAnimation: Boolean) {
        val startHeight = initialView.height.toFloat()
        val startTranslation = initialView.suggestions.translationY
        val endTranslation = rint(startHeight - dy)

        L.d(TAG, "Slide suggestions: ($startTranslation -> $endTranslation)")

        // When already in place nothing runs, including the start and end callbacks, so
        // visibilities are not updated.
        if (startTranslation == endTranslation) return

        // Progress is normalized between expanded (0) and default (1) translation, and the route
        // editor's alpha is 1 − progress, so it is opaque at expanded height.
        val lowerLimit = startHeight - TripRouteInitialView.SUG_EXPANDED_HEIGHT
        val upperLimit = startHeight - TripRouteInitialView.SUG_DEFAULT_HEIGHT
        if (!animate) {
            initialView.suggestions.translationY = endTranslation
        } else {
            ValueAnimator.ofFloat(startTranslation, endTranslation).apply {
                duration = SLIDE_SUGGESTIONS_SLIDE_DURATION
                interpolator = AccelerateDecelerateInterpolator()

                addUpdateListener {
                    val translationY = it.animatedValue as Float
                    val progress = with(AnimationUtil) { translationY.normalize(lowerLimit, upperLimit, 0f, 1f) }
                    initialView.suggestions.translationY = translationY
                    onSlideSuggestions(1f - progress)
                }

                // One listener handles the start and another the end; cancel and repeat are
                // ignored, so the end callback fires on normal finish.
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) =
                        onSlideSuggestionsStart(allowMapDraggingDuringAnimation)
                    override fun onAnimationEnd(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) = onSlideSuggestionsEnd()
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }.start()
        }
    }

    //The function receives the animation progress
    private fun onSlideSuggestions(progress: Float) {
        routeView.alpha = progress
    }

    //The function receives a flag indicating if map dragging during the animation should be enabled or disabled
    private fun onSlideSuggestionsStart(allowMapDraggingDuringAnimation: Boolean) {
        L.d(TAG, "On slide suggestions start. " +
                "Step: $currentStep. " +
                "AllowMapDrag: $allowMapDraggingDuringAnimation.")

        // The pickup panel stays visible during the slide. The route editor is shown unless map
        // dragging must stay possible, when it is hidden.
        suggestionsAnimationInProgress = true
        initialView.visibility = VISIBLE
        routeView.visibility = if (allowMapDraggingDuringAnimation) INVISIBLE else VISIBLE
    }

    private fun onSlideSuggestionsEnd() {
        L.d(TAG, "On slide suggestions end. Step: $currentStep.")

        suggestionsAnimationInProgress = false
        // Final visibilities follow currentStep at the end of the animation, not at its start, so
        // a step change during the slide still ends correctly.
        initialView.visibility = if (currentStep > Step.Initial) INVISIBLE else VISIBLE
        routeView.visibility = if (currentStep == Step.Suggestions) VISIBLE else INVISIBLE
    }

    /**
     * Hides the center pin and blocks fade-in until allowPickupMarkerSlide or the end of
     * slidePickupMarker allows it again.
     */
    fun prepareForPickupMarkerSlide() {
        initialView.hideCenterOfMap()
        isPickupMarkerFadeInAllowed = false
    }

    fun isPickupMarkerAllowedAndHidden(): Boolean {
        // True when fade-in is allowed and the pin is not fully opaque, e.g. alpha 0.4.
        return isPickupMarkerFadeInAllowed && initialView.pinContainer.alpha < 1f
    }

    fun allowPickupMarkerSlide() {
        isPickupMarkerFadeInAllowed = true
    }

    fun slidePickupMarker() {
        initialView.fadeInCenterOfMap()
        // Fade-in is allowed again only in the marker animation's completion callback.
        initialView.linearInPickupMarker {
            isPickupMarkerFadeInAllowed = true
        }
    }

    /**
     * Creates the compositions of the pickup panel and the choose-on-map overlay together.
     * disposeCompositions releases both.
     */
    fun createCompositions() {
        initialView.createCompositions()
        chooseOnMap.createCompositions()
    }

    fun disposeCompositions() {
        initialView.disposeCompositions()
        chooseOnMap.disposeCompositions()
    }

    // *****************************************************************************
    // Inner classes
    // *****************************************************************************

    /**
     * This order must be preserved!
     */
    internal enum class Step {
        /**
         * isLanding, onSetOnMapClick, updateCurrentStep and the visibility rules compare steps by
         * this order.
         */
        Created,
        Initial,
        Suggestions,
        ChooseOnMap
    }

    companion object {
        const val TAG = "AddressView"

        /**
         * Getters recompute on every access, so the size follows Device.screenWidth() at each
         * call.
         */
        val CONFIRM_ROUTE_BTN_SIZE get() = (Device.screenWidth() * 0.15f).roundToInt()
        val MAP_TOP_PADDING get() = TripRouteInitialView.MAP_TOP_PADDING
        val MAP_BOTTOM_PADDING get() = TripRouteInitialView.MAP_BOTTOM_PADDING
        val SUGGESTIONS_DEFAULT_HEIGHT get() = TripRouteInitialView.SUG_DEFAULT_HEIGHT
        /**
         * Milliseconds passed to TimeMachine before the slide-back runs after a gesture drag.
         */
        val SLIDE_SUGGESTIONS_AFTER_MAP_DRAGGING_ACTION_DELAY get() = 1000
        val SLIDE_SUGGESTIONS_SLIDE_DURATION get() = 300L
    }
}
