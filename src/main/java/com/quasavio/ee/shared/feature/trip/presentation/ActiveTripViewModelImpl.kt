/*
 * Runs the screen for one active trip. It loads the trip's route at creation, keeps waypoints and
 * the route line in uiStateFlow, and sends one-shot navigation, prompt and error events through a
 * buffered channel. Changing the route takes two steps: first the price is calculated, then the
 * user confirms. Cancelling first checks whether a charge applies, then either asks the user to
 * confirm a paid cancel or cancels directly. Click-driven calls are registered in jobStore under
 * fixed keys, which both blocks repeated clicks and drives loadingFlow. Once the trip reaches
 * ClientBoarded, a loop polls the route at the interval set in the app settings.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.domain.jobs.JobStore
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.core.presentation.errors.toDisplayMessage
import com.quasavio.ee.shared.core.util.formatString
import com.quasavio.ee.shared.feature.trip.domain.model.RouteWaypoint
import com.quasavio.ee.shared.feature.trip.domain.model.TripRoute
import com.quasavio.ee.shared.feature.trip.domain.model.TripState
import com.quasavio.ee.shared.feature.trip.domain.use_case.CalculateTripRoutePrice
import com.quasavio.ee.shared.feature.trip.domain.use_case.CancelTrip
import com.quasavio.ee.shared.feature.trip.domain.use_case.ChangeTripRoute
import com.quasavio.ee.shared.feature.trip.domain.use_case.GetTripCancelChargeInfo
import com.quasavio.ee.shared.feature.trip.domain.use_case.GetTripRoute
import com.quasavio.ee.shared.payment.domain.use_case.GetPaymentSettings
import com.quasavio.ee.shared.trip.domain.repository.TripLegacyRepository
import com.quasavio.ee.shared.trip.domain.use_case.TripAnalyticsUseCase
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokensDetailsFlow
import com.quasavio.ee.shared.us_token.presentation.UsTokenUiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * Each instance is bound to one tripId for its whole life, and its dependencies are resolved
 * lazily from Koin on first use.
 */
class ActiveTripViewModelImpl(
    override val tripId: Long
) : ActiveTripViewModel(), KoinComponent {

    private val getAppSettings: GetAppSettings by inject()
    private val getTripRoute: GetTripRoute by inject()
    private val calculateTripRoutePrice: CalculateTripRoutePrice by inject()
    private val changeTripRoute: ChangeTripRoute by inject()
    private val getCancelChargeInfo: GetTripCancelChargeInfo by inject()
    private val cancelTripUseCase: CancelTrip by inject()
    private val legacyRepository: TripLegacyRepository by inject()
    private val analytics: TripAnalyticsUseCase by inject()
    private val getPaymentSettings: GetPaymentSettings by inject()
    private val getUsTokenDetailsFlow: GetUsTokensDetailsFlow by inject()
    private val log: Logger by inject { parametersOf("ViewModel") }

    /**
     * This getter and tipsAllowed read the app settings on every access, so a settings change
     * shows up without recreating the view model.
     */
    override val multiStepRouteAllowed: Boolean
        get() = getAppSettings().multiStepTripAllowed
    override val tipsAllowed: Boolean
        get() = getAppSettings().orderTipsEnabled

    /**
     * Set to true before each keyed launch, and recomputed by updateLoading after that job's key
     * is removed.
     */
    override val loadingFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * The initial state carries the onTokensClick callback, so the UI can trigger token navigation
     * through the state alone.
     */
    override val uiStateFlow: MutableStateFlow<ActiveTripUiState> =
        MutableStateFlow(ActiveTripUiState(onTokensClick = ::onTokensClick))

    /**
     * Buffered, so events sent while no collector is active wait in the buffer. receiveAsFlow
     * hands each event to a single collector, not to all of them.
     */
    private val eventChannel = Channel<ActiveTripUiEvent>(Channel.BUFFERED)
    override val eventFlow: Flow<ActiveTripUiEvent> = eventChannel.receiveAsFlow()

    /**
     * Starts at SearchingDriver and only moves forward through handleState. The route line and
     * polling depend on it reaching ClientBoarded.
     */
    private var tripState: TripState = TripState.SearchingDriver

    /**
     * Holds the single polling loop so it can be cancelled before a new one starts.
     */
    private var updateRouteJob: Job? = null

    private val jobStore = JobStore()

    companion object {
        private const val GET_ROUTE_JOB = "get_route"
        private const val CALC_ROUTE_PRICE_JOB = "calc_route_price"
        private const val CHANGE_ROUTE_JOB = "change_route"
        private const val CANCEL_CHARGE_INFO_JOB = "cancel_charge_info"
        private const val CANCEL_TRIP_JOB = "cancel_trip"
    }

    init {
        loadState()
        observeTokenState()
    }

    override fun handleState(state: TripState) {
        log.d { "handleState: $state" }
        // TripState is compared by order, so repeated or earlier states are ignored. For example,
        // SearchingDriver arriving after ClientBoarded leaves the state unchanged.
        if (state <= tripState) {
            return
        }
        tripState = state
        // Entering ClientBoarded starts polling here. Other states only cancel any running loop.
        startUpdateRouteJob()
    }

    override fun onVisitedPoint(id: Long) {
        log.d { "onVisitedPoint: $id" }
        // Unknown ids and already visited points return early, so duplicate notifications do not
        // restart polling.
        if (!uiStateFlow.value.waypoints.any { it.id == id && !it.visited }) {
            return
        }
        uiStateFlow.update { uiState ->
            uiState.copy(
                waypoints = uiState.waypoints.map {
                    if (it.id == id) {
                        it.copy(visited = true)
                    } else {
                        it
                    }
                },
            )
        }
        // The visited flag is set locally first. The next poll replaces the waypoints with
        // whatever the server returns.
        startUpdateRouteJob()
    }

    override fun onTripUpdated() {
        log.d { "onTripUpdated" }
        // Not tracked in jobStore, so it is never blocked by a running route or cancel job.
        loadState()
    }

    override fun onChangeRouteClick() {
        // Also checks the price and change keys, so the route editor cannot open while a route
        // change is in progress.
        if (jobStore.has(GET_ROUTE_JOB) ||
            jobStore.has(CALC_ROUTE_PRICE_JOB) ||
            jobStore.has(CHANGE_ROUTE_JOB)
        ) {
            return
        }
        log.d { "onChangeRouteClick" }
        loadingFlow.update { true }
        jobStore.store(
            GET_ROUTE_JOB,
            scope.launch {
                getTripRoute(GetTripRoute.Params(tripId)).also { result ->
                    result.onSuccess { route ->
                        eventChannel.send(ActiveTripUiEvent.NavigateToTripRoute(route.waypoints))
                    }
                    result.onFailure { throwable ->
                        log.e(throwable) { "Could not load route!" }
                        eventChannel.send(
                            ActiveTripUiEvent.Error(throwable.toDisplayMessage())
                        )
                    }
                }
                // The key is removed only after the event is sent. updateLoading then keeps
                // loading true if another keyed job is still stored.
                jobStore.remove(GET_ROUTE_JOB)
                updateLoading()
            }
        )
    }

    /**
     * First step of a route change: it only prices the new route and asks for confirmation. It
     * does not check GET_ROUTE_JOB, so pricing can start while the route is still being fetched.
     */
    override fun onChangeRouteClick(waypoints: List<RouteWaypoint>) {
        if (jobStore.has(CALC_ROUTE_PRICE_JOB) || jobStore.has(CHANGE_ROUTE_JOB)) {
            return
        }
        log.d { "onChangeRouteClick: ${waypoints.joinToString(" -> ") { it.id.toString() }}" }
        loadingFlow.update { true }
        jobStore.store(
            CALC_ROUTE_PRICE_JOB,
            scope.launch {
                calculateTripRoutePrice(
                    CalculateTripRoutePrice.Params(
                        tripId = tripId,
                        route = waypoints,
                    ),
                ).also { result ->
                    result.onSuccess {
                        // The pattern puts the amount with two decimals immediately followed by
                        // the currency, with no separator.
                        eventChannel.send(
                            ActiveTripUiEvent.PromptConfirmRouteChange(
                                route = waypoints,
                                price = formatString("%.2f%s", listOf(it.amount, it.currency)),
                            ),
                        )
                    }
                    result.onFailure { throwable ->
                        log.e(throwable) { "Could not get route price!" }
                        eventChannel.send(
                            ActiveTripUiEvent.RouteChangeError(throwable.toDisplayMessage())
                        )
                    }
                }
                jobStore.remove(CALC_ROUTE_PRICE_JOB)
                updateLoading()
            }
        )
    }

    /**
     * Second step: applies the route the user already saw priced. Both route keys block it, so it
     * cannot overlap a price calculation.
     */
    override fun onConfirmChangeRouteClick(waypoints: List<RouteWaypoint>) {
        if (jobStore.has(CALC_ROUTE_PRICE_JOB) || jobStore.has(CHANGE_ROUTE_JOB)) {
            return
        }
        log.d { "onConfirmChangeRouteClick: ${waypoints.joinToString(" -> ") { it.id.toString() }}" }
        loadingFlow.update { true }
        jobStore.store(
            CHANGE_ROUTE_JOB,
            scope.launch {
                changeTripRoute(
                    ChangeTripRoute.Params(
                        tripId = tripId,
                        route = waypoints,
                    ),
                ).also { result ->
                    result.onSuccess {
                        // Local waypoints are replaced before RouteChanged is sent, so observers
                        // see the new route. Polling then restarts so the server's version
                        // follows.
                        uiStateFlow.update { uiState -> uiState.copy(waypoints = waypoints) }
                        eventChannel.send(ActiveTripUiEvent.RouteChanged(waypoints))
                        startUpdateRouteJob()
                    }
                    result.onFailure { throwable ->
                        log.e(throwable) { "Could not change route!" }
                        eventChannel.send(
                            ActiveTripUiEvent.RouteChangeError(throwable.toDisplayMessage())
                        )
                    }
                }
                jobStore.remove(CHANGE_ROUTE_JOB)
                updateLoading()
            }
        )
    }

    /**
     * Cancelling starts by asking whether a charge applies. Both cancel keys block it, so a second
     * reason click does nothing while either step runs.
     */
    override fun onCancelReasonClick(reasonId: Int, reasonMessage: String) {
        if (jobStore.has(CANCEL_CHARGE_INFO_JOB) || jobStore.has(CANCEL_TRIP_JOB)) {
            return
        }
        log.d { "onCancelReasonClick: reason = $reasonId, message = $reasonMessage" }
        loadingFlow.update { true }
        jobStore.store(
            CANCEL_CHARGE_INFO_JOB,
            scope.launch {
                getCancelChargeInfo(tripId).also { result ->
                    result.onSuccess { info ->
                        if (info.charge) {
                            eventChannel.send(
                                ActiveTripUiEvent.PromptConfirmPaidCancel(
                                    reasonId = reasonId,
                                    reason = reasonMessage,
                                    chargePrice = formatString("%.2f%s", listOf(info.price, info.currency)),
                                ),
                            )
                        } else {
                            // The key must be removed before calling cancelTrip, because
                            // cancelTrip returns early while CANCEL_CHARGE_INFO_JOB is stored.
                            // cancelTrip then stores CANCEL_TRIP_JOB, so the updateLoading below
                            // keeps loading true.
                            jobStore.remove(CANCEL_CHARGE_INFO_JOB)
                            cancelTrip(
                                reason = reasonId,
                                message = reasonMessage,
                            )
                        }
                    }
                    result.onFailure { throwable ->
                        log.e(throwable) { "Could not get paid cancel info!" }
                        eventChannel.send(
                            ActiveTripUiEvent.Error(throwable.toDisplayMessage())
                        )
                    }
                }
                // On the free-cancel path this key was already removed above, and this runs remove
                // again for the same key.
                jobStore.remove(CANCEL_CHARGE_INFO_JOB)
                updateLoading()
            }
        )
    }

    /**
     * No guard of its own: cancelTrip checks both cancel keys.
     */
    override fun onConfirmPaidCancel(reasonId: Int, reasonMessage: String) {
        log.d { "onConfirmPaidCancel: reason = $reasonId, message = $reasonMessage" }
        cancelTrip(
            reason = reasonId,
            message = reasonMessage,
        )
    }

    /**
     * Launched in scope because send suspends while the buffer is full.
     */
    internal fun onTokensClick() {
        scope.launch { eventChannel.send(ActiveTripUiEvent.NavigateToTokens) }
    }

    private fun observeTokenState() {
        // distinctUntilChanged skips repeated equal token details. A null token or a null
        // totalAmount sets tokens to null.
        getUsTokenDetailsFlow()
            .distinctUntilChanged()
            .onEach { token ->
                uiStateFlow.update {
                    it.copy(
                        tokens = token?.totalAmount?.let { amount -> UsTokenUiState.formattedTokens(amount) }
                    )
                }
            }
            .launchIn(scope)
    }

    /**
     * Loading reflects only keyed jobs, so the untracked loadState and polling jobs never hold it
     * true.
     */
    private fun updateLoading() {
        loadingFlow.update { jobStore.isNotEmpty() }
    }

    private fun loadState() {
        scope.launch {
            // On success the state is filled in and polling is started. Polling only runs if the
            // trip is already ClientBoarded.
            getTripRoute(GetTripRoute.Params(tripId, 5)).also { result ->
                result.onSuccess { route ->
                    updateState(route)
                    startUpdateRouteJob()
                }
                result.onFailure { throwable ->
                    log.e(throwable) { "Could not load route!" }
                    eventChannel.send(
                        ActiveTripUiEvent.Error(throwable.toDisplayMessage())
                    )
                }
            }
            updateLoading()
        }
    }

    /**
     * Shared by the free-cancel path and the confirmed paid cancel, with the same guard for both.
     */
    private fun cancelTrip(reason: Int, message: String) {
        if (jobStore.has(CANCEL_CHARGE_INFO_JOB) || jobStore.has(CANCEL_TRIP_JOB)) {
            return
        }
        log.d { "cancelTrip: reason = $reason, message = $message" }
        loadingFlow.update { true }
        jobStore.store(
            CANCEL_TRIP_JOB,
            scope.launch {
                cancelTripUseCase(CancelTrip.Params(tripId, reason, message)).also { result ->
                    result.onSuccess {
                        // The analytics event is sent only after a successful cancel, and before
                        // navigating home.
                        analytics.sendTripCancelledEvent(
                            paymentMethod = getPaymentSettings().getSelectedPaymentMethod().type.flag,
                            category = legacyRepository.activeTripCategory(),
                            reasonId = reason,
                        )
                        eventChannel.send(ActiveTripUiEvent.NavigateToHome)
                    }
                    result.onFailure { throwable ->
                        log.e(throwable) { "Could not cancel trip!" }
                        eventChannel.send(
                            ActiveTripUiEvent.Error(throwable.toDisplayMessage())
                        )
                    }
                }
                jobStore.remove(CANCEL_TRIP_JOB)
                updateLoading()
            }
        )
    }

    private fun startUpdateRouteJob() {
        log.i { "Start UpdateRouteJob" }
        // The previous loop is always cancelled first, so at most one loop runs. If the state is
        // not ClientBoarded, none is started.
        updateRouteJob?.cancel()
        if (tripState == TripState.ClientBoarded) {
            updateRouteJob = scope.launch {
                while (true) {
                    log.d { "Running UpdateRouteJob" }
                    // Failed fetches are ignored and the loop simply waits for the next cycle. The
                    // interval is read again each time round.
                    getTripRoute(GetTripRoute.Params(tripId)).also { result ->
                        result.onSuccess { route ->
                            updateState(route)
                        }
                    }
                    delay(getAppSettings().tripRouteRefreshInterval)
                }
            }
        }
    }

    /**
     * The route line is shown only when the trip is boarded and has more than one waypoint; the
     * remaining polyline is preferred. For example, with one waypoint routeLine is null even when
     * boarded.
     */
    private fun updateState(route: TripRoute) {
        uiStateFlow.update { uiState ->
            uiState.copy(
                waypoints = route.waypoints,
                routeLine = if (tripState == TripState.ClientBoarded && route.waypoints.size > 1) {
                    route.remainingPolyline ?: route.plannedPolyline
                } else {
                    null
                },
            )
        }
    }

    /**
     * Logs the throwable with the given message and sends an Error event with its display text.
     */
    private suspend fun handleException(t: Throwable, message: String) {
        log.e(t) { message }
        eventChannel.send(ActiveTripUiEvent.Error(t.toDisplayMessage()))
    }
}
