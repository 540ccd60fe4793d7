/*
 * Drives the scheduled trips list screen by loading trips through GetScheduledTrips, mapping each
 * one to a ScheduledTripItemUiState with its date, time, price, driver and payment labels, and
 * publishing the result through a single MutableStateFlow exposed as stateFlow. Once the first
 * load finishes, it subscribes to trip events, which either reload the list, clear a trip's driver
 * or remove a cancelled trip. Item callbacks open an edit-forbidden bottom sheet or a cancel
 * alert, and confirming that alert runs CancelTrip. One-off navigation goes out through a buffered
 * channel read as eventFlow, and all coroutines run in the inherited scope.
 */
package com.quasavio.ee.shared.trip.presentation.scheduled.list

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.presentation.alert.AlertUiState
import com.quasavio.ee.shared.core.presentation.bottomsheet.InfoBottomSheetUiState
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.core.util.formatString
import com.quasavio.ee.shared.core.util.formatEEEDMMM
import com.quasavio.ee.shared.core.util.formatHHMM
import com.quasavio.ee.shared.core.util.isToday
import com.quasavio.ee.shared.core.util.isTomorrow
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.payment.domain.util.nameUiText
import com.quasavio.ee.shared.payment.domain.util.paymentMethodIconKey
import com.quasavio.ee.shared.trip.domain.model.CancelTripParams
import com.quasavio.ee.shared.trip.domain.model.OnRefreshScheduledTrips
import com.quasavio.ee.shared.trip.domain.model.OnScheduledTripAssigned
import com.quasavio.ee.shared.trip.domain.model.OnScheduledTripUnassigned
import com.quasavio.ee.shared.trip.domain.model.OnTripCancelled
import com.quasavio.ee.shared.trip.domain.model.ScheduledTrip
import com.quasavio.ee.shared.trip.domain.model.TripSource
import com.quasavio.ee.shared.trip.domain.use_case.CancelTrip
import com.quasavio.ee.shared.trip.domain.use_case.GetScheduledTrips
import com.quasavio.ee.shared.trip.domain.use_case.GetTripEventsFlow
import com.quasavio.ee.shared.trip.domain.use_case.UpdateScheduledTime
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

class ScheduledTripsViewModelImpl(
    private val getEventsFlow: GetTripEventsFlow,
    private val getTrips: GetScheduledTrips,
    private val updateDateTime: UpdateScheduledTime,
    private val cancelTrip: CancelTrip,
    private val errorManager: ErrorManager,
    private val log: Logger,
) : ScheduledTripsViewModel() {

    private val mStateFlow = MutableStateFlow(ScheduledTripsUiState())
    /**
     * Because the channel is buffered, send does not suspend until the buffer fills, and
     * receiveAsFlow hands each event to one collector only without replaying it.
     */
    private val eventChannel = Channel<ScheduledTripsUiEvent>(Channel.BUFFERED)

    override val stateFlow: CommonStateFlow<ScheduledTripsUiState> = mStateFlow.cStateFlow()
    override val eventFlow: CommonFlow<ScheduledTripsUiEvent> = eventChannel.receiveAsFlow().cFlow()

    /**
     * These jobs keep work from overlapping: a reload cancels loadTripsJob, eventsJob decides
     * whether a subscription already exists, and cancelTripJob blocks a second concurrent cancel.
     */
    private var loadTripsJob: Job? = null
    private var eventsJob: Job? = null
    private var cancelTripJob: Job? = null

    /**
     * The first load starts at construction, so the event subscription is set up only after that
     * load completes.
     */
    init {
        reloadTrips()
    }

    private fun reloadTrips() {
        // Cancelling the previous load lets the newest reload win, so two loads never write items
        // out of order.
        loadTripsJob?.cancel()
        loadTripsJob = scope.launch {
            loadTrips()

            // Subscribing only when no live subscription exists keeps repeated reloads from adding
            // duplicate collectors.
            val needToSubscribe = eventsJob == null || !eventsJob!!.isActive
            if (needToSubscribe) {
                subscribeToEvents()
            }
        }
    }

    private fun subscribeToEvents() {
        // launchIn gives the subscription its own job, separate from loadTripsJob, so the
        // reloadTrips call made from inside this collector cancels only the load and not the
        // collector itself; events of any other type are ignored.
        eventsJob = getEventsFlow()
            .onEach { event ->
                when (event) {
                    is OnScheduledTripAssigned -> onTripAssigned(tripId = event.tripId)

                    is OnScheduledTripUnassigned -> onTripUnassigned(tripId = event.tripId)

                    is OnRefreshScheduledTrips -> reloadTrips()

                    is OnTripCancelled -> onTripCancelled(tripId = event.tripId)

                    else -> {}
                }
            }
            .launchIn(scope)
    }

    private suspend fun loadTrips() {
        log.i { "Load trips." }
        // The loading flag is raised before the request and lowered after it, on both the success
        // and the failure path.
        updateLoading(loading = true)
        getTrips().onSuccess { items ->
            log.i { "Load trips succeeded." }
            // On success the whole item list is replaced; on failure the previous items stay as
            // they are and the error goes to errorManager.
            mStateFlow.update { state ->
                state.copy(items = items.map { item ->
                    item.toUiModel()
                })
            }
        }.onFailure {
            log.e { "Load trips failed. Error: ${it.message}" }
            errorManager.pushError(it)
        }
        updateLoading(loading = false)
    }

    private fun onTripAssigned(tripId: Long) {
        log.i { "Driver was assigned to trip. TripId: $tripId." }
        // An assignment triggers a full reload, while unassignment and cancellation patch the
        // current list in place.
        reloadTrips()
    }

    private fun onTripUnassigned(tripId: Long) {
        // Events for trips that are not in the list are ignored, with no state update and no log.
        val isTripInList = stateFlow.value.items.any { it.id == tripId }
        if (isTripInList) {
            log.i { "Driver was unassigned from trip. TripId: $tripId." }
            // Only the matching item loses its driver, so the card stays in the list with all its
            // other fields unchanged.
            mStateFlow.update { state ->
                state.copy(items = state.items.map { item ->
                    if (item.id == tripId) item.copy(driver = null) else item
                })
            }
        }
    }

    private fun onTripCancelled(tripId: Long) {
        val isTripInList = stateFlow.value.items.any { it.id == tripId }
        if (isTripInList) {
            log.i { "Trip cancelled. Id: $tripId." }
            mStateFlow.update { state ->
                state.copy(items = state.items.filter { item ->
                    item.id != tripId
                })
            }
        }
    }

    private fun cancelTrip(id: Long) {
        // A cancel that is still running turns further requests into no-ops; a job that has
        // finished or was never started counts as not in progress.
        val inProgress = cancelTripJob?.isActive ?: false
        if (inProgress) return

        cancelTripJob = scope.launch {
            log.i { "Cancel trip. Id: $id." }
            updateLoading(loading = true)
            // Cancellation from this screen always sends both the reason and the message as null.
            val params = CancelTripParams(
                reason = null,
                message = null,
            )
            cancelTrip.invoke(tripId = id, params = params).onSuccess {
                log.i { "Cancel trip succeeded." }
                mStateFlow.update { state ->
                    val items = state.items.filter { item ->
                        item.id != id
                    }

                    // If removing the trip empties the list, the screen is asked to navigate back.
                    // For example, cancelling id 7 when it is the only item leaves an empty list
                    // and emits OnNavigateBack, because sendEvent launches its own coroutine
                    // instead of suspending inside update.
                    if (items.isEmpty()) {
                        sendEvent(event = ScheduledTripsUiEvent.OnNavigateBack)
                    }

                    state.copy(items = items)
                }
            }.onFailure {
                log.e { "Cancel trip failed. Error: ${it.message}" }
                errorManager.pushError(it)
            }
            updateLoading(loading = false)
        }
    }

    /**
     * The edit handlers react only when editing is disallowed, by showing the info sheet; when
     * editing is allowed they just log.
     */
    private fun onEditDateTimeClick(trip: ScheduledTrip) {
        log.i { "Edit date time clicked. EditAllowed: ${trip.editAllowed}." }
        if (!trip.editAllowed) {
            showEditForbiddenInfoBottomSheet()
        }
    }

    private fun onEditWaypointsClick(trip: ScheduledTrip) {
        log.i { "Edit waypoints clicked. EditAllowed: ${trip.editAllowed}." }
        if (!trip.editAllowed) {
            showEditForbiddenInfoBottomSheet()
        }
    }

    private fun onEditPaymentClick(trip: ScheduledTrip) {
        log.i { "Edit payment clicked. EditAllowed: ${trip.editAllowed}." }
        if (!trip.editAllowed) {
            showEditForbiddenInfoBottomSheet()
        }
    }

    private fun onCancelClick(trip: ScheduledTrip) {
        log.i { "Cancel clicked. EditAllowed: ${trip.editAllowed}." }
        // The cancel alert is shown whatever the value of editAllowed.
        showCancelAlert(tripId = trip.id)
    }

    private fun showEditForbiddenInfoBottomSheet() {
        val state = makeEditForbiddenInfoSheetState()
        updateInfoBottomSheetState(state = state)
    }

    private fun showCancelAlert(tripId: Long) {
        log.i { "Show cancel alert." }
        // The keep and dismiss actions only close the alert, while confirming closes it first and
        // then starts cancellation for the captured trip id.
        val state = cancelAlertUiState(
            onKeepTrip = ::dismissAlert,
            onCancelTrip = {
                dismissAlert()
                cancelTrip(id = tripId)
            },
            onDismiss = ::dismissAlert,
        )
        showAlert(state = state)
    }

    private fun showAlert(state: AlertUiState) {
        mStateFlow.update { it.copy(alertState = state) }
    }

    private fun dismissAlert() {
        mStateFlow.update { it.copy(alertState = null) }
    }

    private fun updateLoading(loading: Boolean) {
        mStateFlow.update { it.copy(loading = loading) }
    }

    private fun updateInfoBottomSheetState(state: InfoBottomSheetUiState?) {
        mStateFlow.update { it.copy(infoSheetState = state) }
    }

    private fun makeEditForbiddenInfoSheetState(): InfoBottomSheetUiState {
        return InfoBottomSheetUiState(
            title = uiTextResource(id = "trip_scheduled_edit_disabled_title"),
            description = uiTextResource(id = "trip_scheduled_edit_disabled_message"),
            actionTitle = uiTextResource(id = "driver_details_close_button_title"),
            onActionClick = { updateInfoBottomSheetState(state = null) },
            onDismissRequest = { updateInfoBottomSheetState(state = null) },
        )
    }

    private fun sendEvent(event: ScheduledTripsUiEvent) {
        // Sending runs in a separate coroutine, so callers such as the state update lambda in
        // cancelTrip never suspend on the channel.
        scope.launch { eventChannel.send(event) }
    }

    private fun ScheduledTrip.toUiModel(): ScheduledTripItemUiState {
        val trip = this

        // scheduledAt is converted in the device's current time zone, so the day and time labels
        // follow the device setting.
        val dateTime = trip.scheduledAt.toLocalDateTime(TimeZone.currentSystemDefault())
        val info = when (trip.source) {
            TripSource.Dispatcher -> uiTextResource(id = "trip_scheduled_dispatcher_info_title")
            else -> null
        }

        // The date label is the today resource, then the tomorrow resource, and otherwise the
        // formatted weekday, day and month of the trip.
        val date: UiText
        if (dateTime.date.isToday()) {
            date = uiTextResource(id = "common_today")
        } else if (dateTime.date.isTomorrow()) {
            date = uiTextResource(id = "common_tomorrow")
        } else {
            date = dateTime.date.formatEEEDMMM().uiTextRaw()
        }

        val time = dateTime.time.formatHHMM().uiTextRaw()
        val addresses = trip.routePoints.map { it.address }
        // A missing category title becomes an empty string and a missing price leaves price null.
        // The price is printed with one decimal followed by the currency symbol, falling back to
        // the currency code and then to nothing, so 12.34 with symbol "€" gives "12.3€".
        val category = ScheduledTripItemCategory(
            title = trip.category?.title ?: "",
            price = trip.price?.let { price ->
                formatString(
                    format = "%.1f%s",
                    args = listOf(price, trip.currency?.symbol ?: (trip.currency?.code ?: "")),
                )
            },
        )

        // The driver is read from the category, so a missing category or a missing driver yields a
        // null driver. carInfo joins the non-null make and model with a space, so make "Kia" with
        // no model gives "Kia".
        val driver = trip.category?.driver?.let { driver ->
            ScheduledTripItemDriver(
                avatarUrl = driver.avatarUrl,
                name = driver.name ?: "",
                carInfo = listOfNotNull(driver.carMark, driver.carModel).joinToString(separator = " "),
            )
        }

        // Both payment values are null when the trip has no paymentTypeId.
        val paymentMethodIcon = trip.paymentTypeId?.paymentMethodIconKey()
        val paymentMethodName = trip.paymentTypeId?.nameUiText()

        // The callbacks capture the domain trip as it was at mapping time, so they use that id and
        // editAllowed until the next reload rebuilds the items.
        return ScheduledTripItemUiState(
            id = trip.id,
            infoTitle = info,
            date = date,
            time = time,
            waypoints = addresses,
            category = category,
            driver = driver,
            paymentMethodIconKey = paymentMethodIcon,
            paymentMethod = paymentMethodName,
            editAllowed = trip.editAllowed,
            onEditDateTimeClick = { onEditDateTimeClick(trip = trip) },
            onEditWaypointsClick = { onEditWaypointsClick(trip = trip) },
            onEditPaymentClick = { onEditPaymentClick(trip = trip) },
            onCancelClick = { onCancelClick(trip = trip) },
        )
    }
}
