/*
 * Drives the active-trip screen by keeping trip data from TripService in LiveData holders that the
 * UI observes. At construction it subscribes to task events, loads the trip, reads the driver's
 * favorite flag, starts an ETA countdown and watches connectivity. Later task events,
 * reconnection, route changes and timer ticks re-read the service through initTripDetails, which
 * fills _tripDetails. updateTripState reads _tripDetails, so it must run after initTripDetails.
 * Once the state reaches IN_PLACE or later, the ETA timer stops. The timer and initTripDetails
 * share the refresh and load timestamps.
 */
package com.quasavio.ee.presentation.activetrip

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import com.quasavio.ee.AppComponent
import com.quasavio.ee.business.activetrip.TripDetails
import com.quasavio.ee.business.activetrip.TripService
import com.quasavio.ee.business.activetrip.TripState
import com.quasavio.ee.event.DriverCompletedTaskEvent
import com.quasavio.ee.event.Event
import com.quasavio.ee.event.Events
import com.quasavio.ee.event.TaskClientBoardedEvent
import com.quasavio.ee.event.TaskDriverChangedEvent
import com.quasavio.ee.event.TaskRemovedEvent
import com.quasavio.ee.event.TaskTaxiArrivedEvent
import com.quasavio.ee.event.TaskUpdatedEvent
import com.quasavio.ee.event.VisitedPointEvent
import com.quasavio.ee.presentation.BaseViewModel
import com.quasavio.ee.shared.core.data.network.ConnectionStateMonitor
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.feature.trip.domain.model.RouteWaypoint
import com.quasavio.ee.ui.common.SingleLiveEvent
import com.quasavio.ee.util.log.L
import com.quasavio.ee.util.singleArgViewModelFactory
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/**
 * Built through FACTORY with the TripService as its only argument, and every read or change of
 * trip data goes through that service.
 */
class TripViewViewModel(
    private val tripService: TripService,
) : BaseViewModel() {

    private val _tripDetails = SingleLiveEvent<TripDetails?>()
    private val _tripState = SingleLiveEvent<TripState>()
    private val _tripRemoved = SingleLiveEvent<Boolean>()
    private val _tripFinished = SingleLiveEvent<Boolean>()
    private val _driverEta = SingleLiveEvent<Int>()
    private val _driverFavorite = SingleLiveEvent<Boolean>()
    /**
     * Pairs the wall-clock time in milliseconds at which the position was set with the driver's
     * position.
     */
    private val _driverCoordinate = SingleLiveEvent<Pair<Long, LatLng>>()
    /**
     * Each emission is a fresh Any(), so every signal is a distinct value and carries no data.
     */
    private val _destinationChanged = SingleLiveEvent<Any>()
    private val _taskUpdated = SingleLiveEvent<Any>()
    private val _visitedPoint = SingleLiveEvent<Long>()

    /**
     * Resolved from the root Koin scope at construction rather than passed in, so it is shared
     * with the rest of the app.
     */
    private val connectionState: ConnectionStateMonitor = AppComponent.koin.scopeRegistry.rootScope.get()

    /**
     * Kept so that updateTripState can stop the countdown when the taxi reaches its place.
     */
    private var driverEtaTimerJob: Job? = null
    /**
     * Starts at 0, so the first timer tick always finds the refresh timeout passed and refreshes.
     * Only the timer sets it, after a successful refresh.
     */
    private var tripLastRefreshAt: Long = 0
    /**
     * Set on each successful initTripDetails, including event-driven ones, so the ETA countdown
     * restarts its elapsed time from the latest load.
     */
    private var tripDetailsLoadedAt: Long = 0

    init {
        L.d(TAG, "init")
        // Subscriptions are registered before loadState starts its coroutine, so events that
        // arrive during the first load are not missed.
        subscribeForEvents(
            Events.taskUpdated,
            Events.taskTaxiArrived,
            Events.taskTaxiIsWaiting,
            Events.taskDriverChanged,
            Events.taskClientBoarded,
            Events.taskRemoved,
            Events.visitedPoint,
            Events.driverCompletedTask,
        )
        loadState()
        observeConnectionState()
    }

    val tripDetails: LiveData<TripDetails?>
        get() = _tripDetails

    val tripState: LiveData<TripState>
        get() = _tripState

    val tripRemoved: LiveData<Boolean>
        get() = _tripRemoved

    val tripFinished: LiveData<Boolean>
        get() = _tripFinished

    val driverEta: LiveData<Int>
        get() = _driverEta

    val driverFavorite: LiveData<Boolean>
        get() = _driverFavorite

    val driverCoordinate: LiveData<Pair<Long, LatLng>>
        get() = _driverCoordinate

    val destinationChanged: LiveData<Any>
        get() = _destinationChanged

    val taskUpdated: LiveData<Any>
        get() = _taskUpdated

    val visitedPoint: LiveData<Long>
        get() = _visitedPoint

    /**
     * Reads the last emitted state, so it returns false until loadState has set one.
     */
    fun isClientBoarded(): Boolean = _tripState.value == TripState.ON_BOARD

    fun onTipsAmountChanged(amount: Float) {
        tripService.updateTipsAmount(amount)
        val current = _tripDetails.value
        // If the details are not loaded yet, only the service gets the new tips amount.
        if (current != null) _tripDetails.value = current.copy(tips = amount)
    }

    fun toggleDriverFavorite() {
        L.d(TAG, "toggleDriverFavorite")
        viewModelScope.launch {
            tripService.toggleDriverFavorite()
            // Re-reads the flag from the service after the toggle, so the LiveData shows the
            // service's result and not a guess.
            updateDriverFavorite()
        }
    }

    fun sendMessageToDriver(message: String) {
        L.d(TAG, "sendMessageToDriver")
        viewModelScope.launch {
            tripService.sendMessageToDriver(message)
        }
    }

    /**
     * The route is only logged. The service's refreshed details are the source of the new route.
     * Observers are signalled at once, and again if the refresh reports a change.
     */
    fun applyNewRoute(route: List<RouteWaypoint>) {
        L.d(TAG, "applyNewRoute: route = $route")
        _destinationChanged.value = Any()
        viewModelScope.launch {
            val updated = tripService.refreshTripDetails()
            if (updated) {
                initTripDetails()
                _destinationChanged.value = Any()
            }
        }
    }

    /**
     * Also true while the state is still unknown (null), because only ON_BOARD forbids cancelling.
     */
    fun cancelTaskAllowed(): Boolean = _tripState.value != TripState.ON_BOARD

    fun clearTripData() {
        // Launched on AppComponent.scope, so the clearing does not depend on viewModelScope, which
        // ends when this ViewModel is cleared.
        AppComponent.scope.launch { tripService.clearTripData() }
    }

    override fun onEventReceived(event: Event) {
        super.onEventReceived(event)
        when (event) {
            is TaskUpdatedEvent -> {
                initTripDetails()
                updateTripState()
                _taskUpdated.value = Any()
                // A task update can change the route, so both the generic update and the
                // destination signal fire.
                _destinationChanged.value = Any()
            }

            is TaskDriverChangedEvent -> {
                // A pair whose time is now, which replaces the position seeded by initTripDetails.
                _driverCoordinate.value = System.currentTimeMillis() to event.location
            }

            is TaskTaxiArrivedEvent -> {
                initTripDetails()
                updateTripState()
            }

            is TaskClientBoardedEvent -> {
                initTripDetails()
                updateTripState()
            }

            is TaskRemovedEvent -> {
                // reason 2: the trip was finished
                if (event.reason == 2) _tripFinished.value = true
                else _tripRemoved.value = true
            }

            is VisitedPointEvent -> _visitedPoint.value = event.id

            is DriverCompletedTaskEvent -> {
                // Drops only the position inside the details. The last value in driverCoordinate
                // stays as it is.
                _tripDetails.value?.let { _tripDetails.value = it.copy(driverLatLng = null) }
            }

            else -> {}
        }
    }

    private fun loadState() {
        viewModelScope.launch {
            tripService.refreshTripDetails()
            initTripDetails()
            updateTripState()
            updateDriverFavorite()
            // Falls back to 1 minute when no details could be loaded.
            val eta = _tripDetails.value?.minutes ?: 1
            updateDriverEta(eta)
            // Started last, because initDriverEtaTimer returns early without both details and a
            // state.
            initDriverEtaTimer()
        }
    }

    private fun observeConnectionState() {
        // Runs in viewModelScope, so the collection stops when the ViewModel is cleared. Going
        // offline only logs.
        connectionState.state
            .drop(1) // skip the current value
            .onEach { state ->
                L.d(TAG, "isOnline: ${state.isOnline}")
                if (!state.isOnline) return@onEach
                // Details and state are re-read only when the service reports that the refresh
                // changed something.
                if (tripService.refreshTripDetails()) {
                    initTripDetails()
                    updateTripState()
                }
            }
            .launchIn(viewModelScope)
    }

    private fun initTripDetails() {
        L.d(TAG, "initTripDetails")
        val details = tripService.tripDetails()
        // A missing trip is treated as removed: the details are cleared and the removal signal
        // fires.
        if (details == null) {
            _tripDetails.value = null
            _tripRemoved.value = true
            return
        }
        _tripDetails.value = details
        tripDetailsLoadedAt = System.currentTimeMillis()

        // Seeds the driver's position only once. Later positions come from TaskDriverChangedEvent.
        if (_driverCoordinate.value == null && details.driverLatLng != null) {
            _driverCoordinate.value = System.currentTimeMillis() to details.driverLatLng
        }
    }

    private fun updateTripState() {
        L.d(TAG, "updateTripState")
        // Without loaded details, the state keeps its previous value.
        val details = _tripDetails.value ?: return
        _tripState.value = details.state
        // Compares by enum order, so IN_PLACE and every state declared after it stop the
        // countdown.
        if (details.state >= TripState.IN_PLACE) {
            driverEtaTimerJob?.cancel()
        }
    }

    private fun updateDriverFavorite() {
        L.d(TAG, "updateDriverFavorite")
        val current = _driverFavorite.value
        val isFavorite = tripService.isDriverFavorite()
        if (current == null || current != isFavorite) _driverFavorite.value = isFavorite
    }

    /**
     * Periodically recalculates the driver's ETA from the time elapsed since the last refresh
     * and refreshes the trip details once the configured interval has passed.
     */
    private fun initDriverEtaTimer() {
        L.d(TAG, "initDriverEtaTimer")
        val tripDetails = _tripDetails.value ?: return
        // The first tick waits 10 seconds, and each later tick waits the same.
        val refreshDelaySeconds: Long = 10
        val initialMinutes = tripDetails.minutes
        var initialTimestamp = System.currentTimeMillis()

        val state = _tripState.value ?: return
        // No countdown starts if the taxi is already in place.
        if (state >= TripState.IN_PLACE) return

        driverEtaTimerJob = viewModelScope.launch {
            delay(refreshDelaySeconds * 1000L)
            while (true) {
                // Stop the timer once the taxi is in place
                val s = _tripState.value
                if (s == null || s >= TripState.IN_PLACE) {
                    // The job cancels itself, and break ends the loop in the same pass.
                    driverEtaTimerJob?.cancel()
                    break
                }

                L.d(TAG, "Running DriverEtaTimerJob")

                // Refresh the trip once the configured interval has passed
                val tripRefreshInterval =
                    AppComponent.koin.scopeRegistry.rootScope.get<GetAppSettings>().invoke().tripRefreshInterval
                val tripRefreshTimeout = tripLastRefreshAt + tripRefreshInterval.inWholeMilliseconds
                if (tripRefreshTimeout <= System.currentTimeMillis()) {
                    val updated = tripService.refreshTripDetails()
                    if (updated) {
                        initialTimestamp = System.currentTimeMillis()
                        tripLastRefreshAt = initialTimestamp
                        initTripDetails()
                    }
                }

                val currentMinutes = _tripDetails.value?.minutes ?: initialMinutes
                // Elapsed time counts from the later of the timer's own refresh and the last load.
                // For example, 12 minutes loaded 5 minutes ago gives 5 here and an ETA of 7.
                val actualMinutes = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - maxOf(initialTimestamp, tripDetailsLoadedAt)).coerceAtLeast(0)
                // Never below 1. With 3 minutes loaded and 5 elapsed, the result of -2 is clamped
                // to 1.
                val eta = (currentMinutes - actualMinutes).toInt().coerceAtLeast(1)
                updateDriverEta(eta)
                delay(refreshDelaySeconds * 1000L)
            }
        }
    }

    private fun updateDriverEta(minutes: Int) {
        val current = _driverEta.value
        L.d(TAG, "updateDriverEta[minutes:$minutes][current:$current]")
        // Emits only a changed value, so the UI is not signalled every 10 seconds with the same
        // ETA.
        if (current == null || minutes != current) _driverEta.value = minutes
    }

    companion object {
        private const val TAG = "TripViewViewModel"

        /**
         * Creates the ViewModel from the single TripService argument.
         */
        val FACTORY = singleArgViewModelFactory(::TripViewViewModel)
    }
}
