/*
 * Holds the ordered trip waypoints of a route form, pickup at index 0 and destination last, and
 * turns user actions (add, remove, swap, activate, typing, picking a suggestion) into new waypoint
 * and screen states. Almost every list change goes through normalized, then
 * updateStateWithWaypoints, then refreshSuggestions, which sends the active field's text and the
 * nearest earlier known address to the suggestions model. Picking a suggestion loads its details,
 * which fill the active waypoint. An unconfirmed pickup is first copied into a geocoding waypoint
 * that map positions update through the geocode model until submitGeocode accepts it. When every
 * waypoint is valid, an OnSubmit event goes out on a buffered channel.
 */
package com.quasavio.ee.shared.feature.location.presentation.trip_route

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.location.LocationService
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.feature.location.domain.model.Address
import com.quasavio.ee.shared.feature.location.domain.model.Waypoint
import com.quasavio.ee.shared.feature.location.domain.model.toWaypointAddress
import com.quasavio.ee.shared.feature.location.presentation.geocode.GeocodeViewModel
import com.quasavio.ee.shared.feature.location.presentation.geocode.GeocodeViewModelImpl
import com.quasavio.ee.shared.feature.location.presentation.suggestions.SuggestionUiModel
import com.quasavio.ee.shared.feature.location.presentation.suggestions.SuggestionsUiEvent
import com.quasavio.ee.shared.feature.location.presentation.suggestions.SuggestionsViewModel
import com.quasavio.ee.shared.feature.location.presentation.suggestions.SuggestionsViewModelImpl
import com.quasavio.ee.shared.feature.location.presentation.suggestions.WaypointType
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class TripRouteViewModelImpl(
    locationService: LocationService,
    private val config: TripRouteConfig,
) : TripRouteViewModel(locationService), KoinComponent {

    companion object {
        private const val TAG = "TripRouteViewModel"
    }

    /**
     * Only nextId changes this counter, and it pre-increments, so the first waypoint gets id 1 and
     * ids are not reused, including those of geocoding copies.
     */
    private var id: Long = 0
    /**
     * Holds at most one waypoint id whose next text emission is skipped. The observer for that id
     * clears it on the first emission it sees, so a second programmatic change made before that
     * emission replaces the earlier id.
     */
    private var ignoreNextTextChangeWaypointId: Long? = null

    /**
     * Each instance creates its own suggestions and geocode models and clears both in onCleared.
     */
    private val suggestionsViewModel: SuggestionsViewModel = SuggestionsViewModelImpl()
    private val geocodeViewModel: GeocodeViewModel = GeocodeViewModelImpl()

    private val log: Logger by inject { parametersOf(TAG) }

    // State
    private val mStateFlow: MutableStateFlow<TripRouteUiState> = MutableStateFlow(
        TripRouteUiState(
            customTitle = config.customTitle,
            swapWaypoints = ::swapWaypoints,
            onSuggestionSelected = ::selectSuggestion
        )
    )
    /**
     * The initial state exposes swapWaypoints and selectSuggestion as function references, so the
     * UI calls back into this model through the state object.
     */
    override val stateFlow: CommonStateFlow<TripRouteUiState> = cStateFlow(mStateFlow)

    // Waypoints
    private val mWaypointsFlow: MutableStateFlow<WaypointsUiState> =
        MutableStateFlow(WaypointsUiState())
    /**
     * Replaced as a whole by updateStateWithWaypoints; waypoint models are never edited in place,
     * except for their shared text flows.
     */
    override val waypointsFlow: CommonStateFlow<WaypointsUiState> = cStateFlow(mWaypointsFlow)

    // Events
    private val eventChannel = Channel<TripRouteUiEvent>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each event to a single collector; the trySend results are ignored, so a
     * send that fails is dropped silently.
     */
    override val eventFlow: CommonFlow<TripRouteUiEvent> = cFlow(eventChannel.receiveAsFlow())

    // Others
    private val textFieldObserverJobs: MutableMap<Long, Job> = mutableMapOf()
    /**
     * Used only by refreshSuggestions, as the starting point when no earlier waypoint has data.
     */
    private var userLocation: LatLng? = config.initialLocation

    /**
     * Runs after every property above is initialised, because createWaypoint and normalized
     * already use log, id, the flows and the observer map.
     */
    init {
        // Initial waypoints take their text from the address street, index 0 gets the pickup
        // placeholder, and visited ones become disabled. An activeWaypointIndex outside the list
        // falls back to the last waypoint in normalized.
        updateStateWithWaypoints(
            waypoints = normalized(
                waypoints = config.initialWaypoints.mapIndexed { index, initialWaypoint ->
                    createWaypoint(
                        pickup = index == 0,
                        query = initialWaypoint.address.street,
                        data = initialWaypoint,
                        disabled = initialWaypoint.visited,
                    )
                },
                customActiveIndex = config.activeWaypointIndex
            )
        )
        observeSuggestions()
        observeGeocodeState()
        refreshSuggestions()
    }

    private fun removeWaypoint(waypointId: Long) {
        log.d("Remove waypoint ($waypointId)")

        val waypoints = waypointsFlow.value.waypoints
        // Set only when the removed waypoint was active; later elements compare their original
        // index with it.
        var activeIndex = -1

        val updatedWaypoints = waypoints
            .mapIndexedNotNull { index, waypoint ->
                if (waypoint.id != waypointId) {
                    if (index == activeIndex) waypoint.copy(active = true) else waypoint
                } else {
                    if (waypoint.active) {
                        // Moves the active flag to the original element after the removed one. For
                        // example, removing active index 1 of [A, B, C, D] makes C active.
                        // Removing the active last element finds no later element, so normalized
                        // makes the new last waypoint active.
                        activeIndex = minOf(index + 1, waypoints.lastIndex)
                    }
                    null
                }
            }

        val normalized = normalized(updatedWaypoints)

        // Remove observer
        textFieldObserverJobs[waypointId]?.cancel()
        textFieldObserverJobs.remove(waypointId)

        // Update state
        updateStateWithWaypoints(normalized)
        refreshSuggestions()
    }

    /**
     * Inserts a blank active waypoint just before the current last one, so the destination stays
     * last. For example, [P, D] becomes [P, new, D]. Does nothing once maxWaypointsCount is
     * reached.
     */
    internal fun addWaypoint() {
        log.d("Add waypoint")

        val waypoints = waypointsFlow.value.waypoints
        if (waypoints.size >= config.maxWaypointsCount) {
            return
        }

        val updatedWaypoints = waypoints
            .map { waypoint ->
                if (waypoint.active) waypoint.copy(active = false) else waypoint
            }
            .toMutableList()

        val position = updatedWaypoints.lastIndex

        updatedWaypoints.add(
            index = position,
            element = createWaypoint(
                pickup = position == 0,
                active = true,
            )
        )

        // Update state
        updateStateWithWaypoints(normalized(updatedWaypoints))
        refreshSuggestions()
    }

    /**
     * Exchanges the two models by id and does nothing if either id is missing. Active flags move
     * with the models, and normalized recomputes button visibility for the new positions.
     */
    internal fun swapWaypoints(firstWaypointId: Long, secondWaypointId: Long) {
        log.d("Swap waypoints ($firstWaypointId <-> $secondWaypointId)")

        val waypoints = waypointsFlow.value.waypoints
        val firstWaypoint = waypoints.firstOrNull { it.id == firstWaypointId } ?: return
        val secondWaypoint = waypoints.firstOrNull { it.id == secondWaypointId } ?: return

        val updatedWaypoints = waypoints.map { waypoint ->
            when (waypoint.id) {
                firstWaypointId -> secondWaypoint
                secondWaypointId -> firstWaypoint
                else -> waypoint
            }
        }

        updateStateWithWaypoints(normalized(updatedWaypoints))
        refreshSuggestions()
    }

    /**
     * Returns early when the target is already active. An unknown id clears every active flag, and
     * normalized then makes the last waypoint active.
     */
    private fun changeActiveWaypoint(waypointId: Long) {
        val prevActiveWaypointId = waypointsFlow.value.waypoints.firstOrNull { it.active }?.id

        log.d("Change active waypoint ($prevActiveWaypointId -> $waypointId)")

        if (prevActiveWaypointId != null && waypointId == prevActiveWaypointId) {
            return
        }

        val waypoints = waypointsFlow.value.waypoints
        val updatedWaypoints = waypoints.map { waypoint ->
            when {
                waypoint.id == waypointId -> waypoint.copy(active = true)
                waypoint.active -> waypoint.copy(active = false)
                else -> waypoint
            }
        }

        updateStateWithWaypoints(normalized(updatedWaypoints))
        refreshSuggestions()
    }

    /**
     * Only starts loading details; the waypoint is filled later, when DetailsLoaded reaches
     * handleSuggestionDetails.
     */
    internal fun selectSuggestion(suggestion: SuggestionUiModel) {
        log.d("Select suggestion (${suggestion.id})")
        suggestionsViewModel.loadDetails(suggestion = suggestion)
    }

    // region: Geocode

    override fun geocode(lat: Double, lng: Double) {
        // The first call snapshots the active waypoint as the geocoding waypoint. Later calls keep
        // that snapshot and only send new coordinates. With no active waypoint nothing happens.
        if (stateFlow.value.geocodingWaypoint == null) {
            val waypoints = waypointsFlow.value.waypoints
            val waypoint = waypoints.firstOrNull { it.active } ?: return
            mStateFlow.update { state -> state.copy(geocodingWaypoint = waypoint.copyForGeocoding()) }
        }
        // The result comes back through observeGeocodeState, not through this call.
        geocodeViewModel.geocode(lat, lng)
    }

    /**
     * Copies the geocoded data into the active waypoint and marks it confirmed. Writing the text
     * through the ignoring helper prevents the text observer from refreshing suggestions for this
     * change.
     */
    override fun submitGeocode() {
        log.d("Submit geocode")

        val geocodingWaypoint = stateFlow.value.geocodingWaypoint ?: return
        val waypoints = waypointsFlow.value.waypoints

        val updatedWaypoints = waypoints.map { waypoint ->
            if (waypoint.active) {
                // The copy below shares the same text flow, so the text written here also appears
                // in the new model. The geocoded text equals the address street, so the waypoint
                // then passes isValid.
                updateWaypointTextIgnoringObserver(
                    waypoint = waypoint,
                    text = geocodingWaypoint.textFieldState.text.value
                )
                waypoint.copy(
                    data = geocodingWaypoint.data,
                    isConfirmed = true
                )
            } else {
                waypoint
            }
        }

        // The default removeGeocoding clears the geocoding waypoint, which ends the confirmation
        // step before moving to the next invalid waypoint.
        updateStateWithWaypoints(normalized(updatedWaypoints))
        makeNextNotValidWaypointActiveOrSubmit()
    }

    // endregion: Geocode

    override fun onCleared() {
        super.onCleared()
        suggestionsViewModel.clear()
        geocodeViewModel.clear()
    }

    private fun nextId(): Long = ++id

    /**
     * Ensures at least two waypoints, trims the list to maxWaypointsCount, picks exactly one
     * active index, and recomputes the button flags by position.
     */
    private fun normalized(
        waypoints: List<WaypointUiModel>,
        customActiveIndex: Int? = null,
    ): List<WaypointUiModel> {

        val updatedWaypoints = waypoints.toMutableList()

        // add minimium 2 waypoints
        if (updatedWaypoints.isEmpty()) {
            updatedWaypoints.add(createWaypoint(pickup = true))
            updatedWaypoints.add(createWaypoint())
        }

        // A single remaining waypoint keeps its place as pickup, and a destination-style waypoint
        // is appended.
        if (updatedWaypoints.size == 1) {
            updatedWaypoints.add(createWaypoint())
        }

        // remove excess waypoints
        while (updatedWaypoints.size > config.maxWaypointsCount) {
            updatedWaypoints.removeLastOrNull()
        }

        // For example, with max 5 and [P, A, D]: D shows add, A shows reorder, and A and D show
        // remove unless disabled. With only [P, D], neither reorder nor remove is shown.
        val canAddNewWaypoint = updatedWaypoints.size < config.maxWaypointsCount
        val hasIntermediates = updatedWaypoints.size > 2
        val lastIndex = updatedWaypoints.lastIndex

        // make active the last waypoint if there is no active one or the index is out of range
        val activeIndex = (customActiveIndex ?: updatedWaypoints.indexOfFirst { it.active })
            .takeIf { it >= 0 && it <= lastIndex }
            ?: lastIndex

        // The active flag is rebuilt for every element, so any duplicate active flags in the input
        // are reduced to one.
        return updatedWaypoints.mapIndexed { index, waypoint ->
            val last = canAddNewWaypoint && index == lastIndex
            waypoint.copy(
                active = index == activeIndex,
                reorderVisible = !waypoint.disabled && hasIntermediates && index > 0 && index < lastIndex,
                addBtnVisible = last,
                removeBtnVisible = !waypoint.disabled && hasIntermediates && index > 0
            )
        }
    }

    /**
     * Valid only when data exists and the current text still equals its street, so typing after a
     * selection makes the waypoint invalid until new data arrives.
     */
    private fun WaypointUiModel.isValid(): Boolean {
        val waypoint = data ?: return false
        val waypointText = textFieldState.text.value
        return waypointText == waypoint.address.street
    }

    /**
     * Fewer than two waypoints is always invalid, whatever their content.
     */
    private fun List<WaypointUiModel>.validate(): Boolean {
        return if (size < 2) false else all { it.isValid() }
    }

    /**
     * Activates the first invalid waypoint from the top. If there is none, submits the data of all
     * waypoints in order.
     */
    private fun makeNextNotValidWaypointActiveOrSubmit() {
        log.d("Find a not valid waypoint or submit")

        val waypointsState = waypointsFlow.value
        val waypoints = waypointsState.waypoints

        val nextWaypoint = waypoints.firstOrNull { !it.isValid() }

        if (nextWaypoint == null) {
            // Every waypoint here passed isValid, so each data value is non-null.
            eventChannel.trySend(TripRouteUiEvent.OnSubmit(waypoints = waypoints.map { it.data!! }))
            return
        }

        val updatedWaypoints = waypoints.map { waypoint ->
            when {
                waypoint.id == nextWaypoint.id -> waypoint.copy(active = true)
                waypoint.active -> waypoint.copy(active = false)
                else -> waypoint
            }
        }

        // Update state
        updateStateWithWaypoints(normalized(updatedWaypoints))
        refreshSuggestions()
    }

    // Update WaypointsState and verify state valid/invalid status
    private fun updateStateWithWaypoints(
        waypoints: List<WaypointUiModel>,
        removeGeocoding: Boolean = true
    ) {
        log.d(
            "Update waypoints state: ${
                waypoints.map { waypoint ->
                    val text = waypoint.textFieldState.text.value
                    "(${waypoint.id}|$text)"
                }
            }"
        )

        // The screen state is written before the waypoint list is published. Every caller in this
        // class uses the default removeGeocoding, so any list update ends an open geocoding step.
        mStateFlow.update { state ->
            state.copy(
                loading = suggestionsViewModel.stateFlow.value.loading,
                isValid = waypoints.validate(),
                geocodingWaypoint = if (removeGeocoding) {
                    state.geocodingWaypoint?.also { geocoding ->
                        log.d("Remove geocoding waypoint (${geocoding.id}|${geocoding.textFieldState.text.value})")
                    }
                    null
                } else {
                    state.geocodingWaypoint
                },
            )
        }
        mWaypointsFlow.update { WaypointsUiState(waypoints = waypoints) }
    }

    /**
     * Text flows change in place without a new list, so text observers call this to refresh only
     * isValid.
     */
    private fun revalidateWaypoints() {
        val isValid = waypointsFlow.value.waypoints.validate()
        log.d("Revalidate waypoints. isValid: $isValid")
        mStateFlow.update { state ->
            state.copy(isValid = isValid)
        }
    }

    /**
     * The flag is set only when the text really differs. The underlying MutableStateFlow does not
     * emit equal values, so a flag set for unchanged text would instead swallow the user's next
     * real edit.
     */
    private fun updateWaypointTextIgnoringObserver(waypoint: WaypointUiModel, text: String) {
        if (waypoint.textFieldState.text.value != text) {
            log.d("Update waypoint text ignoring observer (${waypoint.id}|$text)")
            ignoreNextTextChangeWaypointId = waypoint.id
            waypoint.textFieldState.text.update { text }
        } else {
            log.d("Update waypoint text ignoring observer. Text did not change, not updating")
        }
    }

    /**
     * Writes the suggestion title as the text and the suggestion address as data, and resets
     * isConfirmed. The waypoint counts as valid only if that title equals the address street.
     */
    private fun handleSuggestionDetails(suggestion: SuggestionUiModel) {
        log.d("Handle Suggestion Details (${suggestion.id})")

        // update waypoint's location
        val waypoints = waypointsFlow.value.waypoints
        val updatedWaypoints = waypoints.map { waypoint ->
            if (waypoint.active) {
                updateWaypointTextIgnoringObserver(
                    waypoint = waypoint,
                    text = suggestion.title
                )
                waypoint.copy(
                    data = suggestion.address?.run { toWaypointAddress() },
                    isConfirmed = false
                )
            } else {
                waypoint
            }
        }

        val normalized = normalized(updatedWaypoints)

        // Update state
        updateStateWithWaypoints(normalized)

        // if pickup location, send event to show confirmation map
        normalized.firstOrNull()
            ?.takeIf { it.active && !it.isConfirmed }
            ?.run {
                // When the pickup is active and unconfirmed, it opens geocoding with a copy and
                // asks the UI for map confirmation. It returns without advancing; submitGeocode
                // continues the flow later.
                mStateFlow.update { state ->
                    state.copy(
                        geocodingWaypoint = copyForGeocoding()
                    )
                }
                eventChannel.trySend(TripRouteUiEvent.OnPickupConfirmationRequest())
                return
            }

        // Make next waypoint active
        makeNextNotValidWaypointActiveOrSubmit()
    }

    // region: Search Params

    private fun observeSuggestions() {
        // Mirrors the suggestions loading flag and items into the screen state for as long as
        // scope runs.
        suggestionsViewModel.stateFlow
            .onEach { suggestionsUiState ->
                mStateFlow.update { state ->
                    state.copy(
                        loading = suggestionsUiState.loading,
                        suggestions = suggestionsUiState.items
                    )
                }
            }
            .launchIn(scope)

        // DetailsLoaded is the only event handled.
        suggestionsViewModel.eventFlow
            .onEach { event ->
                when (event) {
                    is SuggestionsUiEvent.DetailsLoaded -> handleSuggestionDetails(event.suggestion)
                }
            }
            .launchIn(scope)
    }

    /**
     * Sends the active field's text as the query. The search starts from the nearest earlier
     * waypoint that has data, otherwise from the user location wrapped in an Address with an empty
     * street. For example, if the active index is 2, index 1 has no data and index 0 has data, the
     * search starts from index 0.
     */
    private fun refreshSuggestions() {
        val waypoints = waypointsFlow.value.waypoints
        val activeWaypointIndex = waypoints.indexOfFirst { it.active }

        // With no active waypoint, the search is reset to an empty Drop query with no start.
        if (activeWaypointIndex < 0) {
            log.d("Refresh suggestions (index < 0)")
            suggestionsViewModel.changeSearchParams(
                startingAddress = null,
                query = "",
                type = WaypointType.Drop
            )
            return
        }

        val previousWaypoint = waypoints.take(activeWaypointIndex).lastOrNull { it.data != null }
        val location: Address? = previousWaypoint?.data?.address
        // Index 0 searches as Pick and every later index as Drop.
        val query: String = waypoints[activeWaypointIndex].textFieldState.text.value
        val fallbackLocation: Address? = userLocation?.let { Address("", null, it, null) }

        log.d("Refresh suggestions (index:$activeWaypointIndex, waypoint:${previousWaypoint?.id}, query:$query)")

        suggestionsViewModel.changeSearchParams(
            startingAddress = location ?: fallbackLocation,
            query = query,
            type = if (activeWaypointIndex == 0) WaypointType.Pick else WaypointType.Drop
        )
    }

    // endregion: Search Params

    // region Geocode State

    private fun observeGeocodeState() {
        // While a geocoding waypoint exists, each geocode state replaces its data and writes the
        // street into its text, or an empty string when there is no address. The copy has no text
        // observer, so these writes trigger no revalidation.
        geocodeViewModel.stateFlow
            .onEach { geocodeState ->
                mStateFlow.update { state ->
                    state.copy(
                        geocodeLoading = geocodeState.loading,
                        geocodingWaypoint = state.geocodingWaypoint?.copy(
                            data = geocodeState.address?.run { toWaypointAddress() },
                        )?.apply {
                            textFieldState.text.update { geocodeState.address?.street ?: "" }
                        }
                    )
                }
            }
            .launchIn(scope)
    }

    // endregion Geocode State

    // region: Waypoint Create

    private fun pickupPlaceholder(): UiText = uiTextResource(config.pickupPlaceholderKey)
    private fun destinationPlaceholder(): UiText = uiTextResource(config.destinationPlaceholderKey)

    /**
     * Each call allocates a new id and a new text flow. Unless noTextObserver is set, it launches
     * an observer in scope that skips the initial value via drop(1), then revalidates and
     * refreshes suggestions on each edit, except for one flagged programmatic change.
     */
    private fun createWaypoint(
        pickup: Boolean = false,
        active: Boolean = false,
        placeholder: UiText? = if (pickup) pickupPlaceholder() else destinationPlaceholder(),
        noTextObserver: Boolean = false,
        query: String = "",
        data: Waypoint? = null,
        disabled: Boolean = false,
    ): WaypointUiModel {

        val waypointId = nextId()

        log.d("Create waypoint (id:$waypointId, pickup:$pickup, active:$active, query:$query)")

        // Models made with copy() share this flow, so text written to an older model is visible in
        // the current one.
        val queryFlow: CommonMutableStateFlow<String> = cMutableStateFlow(MutableStateFlow(query))

        val textObserverJob: Job? = if (noTextObserver) {
            null
        } else {
            // Suggestions query observer
            queryFlow
                .drop(1)
                .onEach { query ->
                    log.d("Query changed ($waypointId|$query)")
                    if (waypointId != ignoreNextTextChangeWaypointId) {
                        revalidateWaypoints()
                        refreshSuggestions()
                    } else {
                        log.d("Ignoring query change")
                        ignoreNextTextChangeWaypointId = null
                    }
                }
                .launchIn(scope)
        }

        if (textObserverJob != null) {
            textFieldObserverJobs[waypointId] = textObserverJob
        }

        val textFiledUiState = TextFieldUiState(
            null,
            text = queryFlow,
            error = cStateFlow(MutableStateFlow(null)),
            placeholder = placeholder,
        )

        // The callbacks capture the id rather than an index, so they still target this waypoint
        // after copies, swaps or removals of others.
        return WaypointUiModel(
            id = waypointId,
            textFieldState = textFiledUiState,
            active = active,
            data = data,
            disabled = disabled,
            onRemoveClicked = { removeWaypoint(waypointId) },
            onAddClicked = ::addWaypoint,
            makeActive = { changeActiveWaypoint(waypointId) }
        )
    }

    // endregion: Waypoint Create

    // region: Waypoint Utils

    private fun WaypointUiModel.copyForGeocoding(): WaypointUiModel {
        // The copy gets a fresh id and no text observer. The placeholder is passed explicitly
        // because pickup defaults to false here.
        log.d("Copy waypoint for geocoding ($id|${textFieldState.text.value})")
        return createWaypoint(
            active = active,
            placeholder = textFieldState.placeholder,
            noTextObserver = true,
            query = textFieldState.text.value,
            data = data,
            disabled = disabled
        )
    }

    // endregion: Waypoint Utils

}
