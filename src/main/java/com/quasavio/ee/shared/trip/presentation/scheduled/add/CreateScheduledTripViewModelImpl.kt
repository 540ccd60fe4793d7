/*
 * Drives the screen for booking a scheduled trip. It starts from the time and waypoints in the
 * config, loads trip-specific payment settings for the first waypoint and that time, then loads a
 * category for the selected payment method and enables a confirm button that creates the trip. UI
 * state goes out through one MutableStateFlow, and one-off navigation goes through a buffered
 * channel. Changing the date, the route or the shared payment methods list invalidates the payment
 * settings, which in turn reloads the category. Job fields let each stage cancel stale work before
 * restarting it.
 */
package com.quasavio.ee.shared.trip.presentation.scheduled.add

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.formatEEEDMMM
import com.quasavio.ee.shared.core.util.formatHHMM
import com.quasavio.ee.shared.core.util.formatString
import com.quasavio.ee.shared.core.util.isToday
import com.quasavio.ee.shared.core.util.isTomorrow
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.payment.domain.model.PaymentMethod
import com.quasavio.ee.shared.payment.domain.model.PaymentMethodType
import com.quasavio.ee.shared.payment.domain.model.PaymentSettings
import com.quasavio.ee.shared.payment.domain.model.TripPaymentSettingsParams
import com.quasavio.ee.shared.payment.domain.use_case.GetTripPaymentSettings
import com.quasavio.ee.shared.payment.presentation.PaymentMethodUiModel
import com.quasavio.ee.shared.payment.presentation.PaymentMethodsUiEvent
import com.quasavio.ee.shared.payment.presentation.PaymentMethodsUiState
import com.quasavio.ee.shared.payment.presentation.PaymentMethodsViewModel
import com.quasavio.ee.shared.payment.presentation.toUiModel
import com.quasavio.ee.shared.trip.domain.model.Category
import com.quasavio.ee.shared.trip.domain.model.CreateTripParams
import com.quasavio.ee.shared.trip.domain.model.GetCategoriesParams
import com.quasavio.ee.shared.trip.domain.model.RideReasonData
import com.quasavio.ee.shared.trip.domain.model.ScheduledAddress
import com.quasavio.ee.shared.trip.domain.use_case.CreateTrip
import com.quasavio.ee.shared.trip.domain.use_case.GetScheduledCategories
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * Wraps a shared PaymentMethodsViewModel. It mirrors selections into it, observes its state and
 * events once trip settings are loaded, and clears it in onCleared.
 */
internal class CreateScheduledTripViewModelImpl(
    private val config: CreateScheduledTripConfig,
    private val getAppSettings: GetAppSettings,
    private val paymentsViewModel: PaymentMethodsViewModel,
    private val getTripPaymentSettings: GetTripPaymentSettings,
    private val getCategories: GetScheduledCategories,
    private val createTrip: CreateTrip,
    private val errorManager: ErrorManager,
    private val log: Logger,
) : CreateScheduledTripViewModel() {
    private val mStateFlow =
        MutableStateFlow(
            CreateScheduledTripUiState(),
        )

    /**
     * With BUFFERED capacity, events sent before the UI starts collecting are kept. receiveAsFlow
     * hands each event to a single collector rather than to every collector.
     */
    private val eventChannel = Channel<CreateScheduledTripUiEvent>(Channel.BUFFERED)

    override val stateFlow: CommonStateFlow<CreateScheduledTripUiState> = mStateFlow.cStateFlow()

    override val eventFlow: CommonFlow<CreateScheduledTripUiEvent> =
        eventChannel.receiveAsFlow().cFlow()

    /**
     * The two observer jobs are cancelled and restarted by invalidatePaymentSettings, so at most
     * one collector per shared flow is running.
     */
    private var observePaymentSettingsStateJob: Job? = null
    private var observePaymentSettingsEventsJob: Job? = null
    private var loadPaymentSettingsJob: Job? = null
    private var loadCategoryJob: Job? = null
    /**
     * Also acts as a guard: while this job is active, reloadCategory and confirmBooking do
     * nothing.
     */
    private var confirmBookingJob: Job? = null

    /**
     * Stays null until payment settings load with at least one method. While null, no category is
     * loaded and confirming does nothing.
     */
    private var selectedPaymentMethod: PaymentMethod? = null
    private var tripPaymentSettings: PaymentSettings = PaymentSettings()

    /**
     * Holds the shared view model's previous state, so observePaymentMethodsState can compare item
     * counts between emissions.
     */
    private var lastGlobalPaymentMethodsState: PaymentMethodsUiState? = null

    /**
     * Starts as the current time and is replaced in init by config.dateTimeMs converted to local
     * time in the system zone.
     */
    private var dateTime: LocalDateTime =
        Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())

    private var category: Category? = null

    /**
     * The route must be written into state before loadPaymentSettings runs, because that method
     * reads the first waypoint back from stateFlow.
     */
    init {
        scope.launch {
            val currentDateTime =
                Instant.fromEpochMilliseconds(config.dateTimeMs)
                    .toLocalDateTime(TimeZone.currentSystemDefault())

            dateTime = currentDateTime

            mStateFlow.update {
                it.copy(
                    dateTimeTitle = currentDateTime.toTitle(),
                    route =
                        CreateScheduledTripRoute(
                            waypoints = config.waypoints,
                        ),
                )
            }

            loadPaymentSettings()
        }
    }

    /**
     * The load and both observers are cancelled first, so a stale observer cannot trigger another
     * invalidation. Resetting to default PaymentSettings empties the list until the new result
     * arrives. selectedPaymentMethod is kept, so the reload can retain it if it is still offered.
     */
    private fun invalidatePaymentSettings() {
        loadPaymentSettingsJob?.cancel()
        observePaymentSettingsStateJob?.cancel()
        observePaymentSettingsEventsJob?.cancel()
        tripPaymentSettings = PaymentSettings()
        loadPaymentSettings()
    }

    private fun cleanUpCategory() {
        category = null
        mStateFlow.update { it.copy(category = null) }
    }

    /**
     * Loading is switched on, the category is cleared and the button is disabled before the
     * request, so nothing can be booked against old settings.
     */
    private fun loadPaymentSettings() {
        loadPaymentSettingsJob =
            scope.launch {
                log.i { "Load payment settings." }
                updatePaymentMethodsLoading(true)
                cleanUpCategory()
                updateButtonEnabled(false)

                val route = stateFlow.value.route.waypoints.firstOrNull()?.latLng

                // A missing first waypoint means no location to price against, so the screen
                // navigates back instead of querying.
                if (route == null) {
                    log.e { "Load payment settings failed. Error: Route not provided." }
                    sendEvent(
                        CreateScheduledTripUiEvent.OnNavigateBack,
                    )
                    return@launch
                }

                val result =
                    getTripPaymentSettings(
                        TripPaymentSettingsParams(route, dateTime),
                    )

                // The comparison is by type only, so the existing selectedPaymentMethod object is
                // kept when a method of that type reappears. For example, if Contract was selected
                // and the new list contains a Contract entry, the selection stays. Otherwise it
                // becomes getSelectedPaymentMethod(), or null when the list is empty.
                result.getOrNull()?.let { paymentSettings ->
                    log.i { "Load payment settings succeeded." }
                    // keep the selected payment method if still available, else take the default one
                    val selectedStillAvailable =
                        selectedPaymentMethod?.let { selected ->
                            paymentSettings.paymentMethods.any {
                                it.type == selected.type
                            }
                        } ?: false

                    if (!selectedStillAvailable) {
                        selectedPaymentMethod = paymentSettings.paymentMethods.firstOrNull()?.let { paymentSettings.getSelectedPaymentMethod() }
                    }

                    // The settings are stored before updatePaymentMethodsState, which reads them.
                    // The observers are restarted next, and the category reload comes last because
                    // it needs selectedPaymentMethod.
                    tripPaymentSettings = paymentSettings
                    updatePaymentMethodsState()
                    observePaymentMethodsState()
                    observePaymentMethodsEvents()
                    reloadCategory()
                }

                // A failed load is not retried here: the error is pushed and the screen navigates
                // back.
                result.exceptionOrNull()?.let { error ->
                    log.e { "Load payment settings failed. Error: ${error.message}" }
                    showErrorAndNavigateBack(error)
                }

                // Reached after either the success or the failure branch.
                updatePaymentMethodsLoading(false)
            }
    }

    /**
     * StateFlow delivers its current value on collection, so the first emission immediately
     * rebuilds the list and is only recorded, since lastGlobalPaymentMethodsState is null. Later
     * emissions compare item counts with the last recorded state.
     */
    private fun observePaymentMethodsState() {
        observePaymentSettingsStateJob?.cancel()
        observePaymentSettingsStateJob =
            paymentsViewModel.stateFlow.onEach { state ->
                updatePaymentMethodsState()

                // invalidate logic
                lastGlobalPaymentMethodsState?.let { lastState ->
                    when {
                        lastState.items.isEmpty() || lastState.items.size == state.items.size -> {
                            // first state or unchanged count: nothing to do
                        }
                        // Example: the last recorded state had 2 items, a method is selected, and
                        // 3 arrive. The selection is cleared and the return skips recording, so
                        // the last state still has 2 items. On the next emission with 3 items, the
                        // selection is null, so the else branch invalidates, and the reload picks
                        // the settings' default method.
                        lastState.items.size < state.items.size &&
                            selectedPaymentMethod != null -> {
                            // Add new Card
                            selectedPaymentMethod = null
                            return@onEach
                        }
                        else -> {
                            // Reached when the count shrank, or grew with nothing selected.
                            // invalidatePaymentSettings cancels this very collector, but
                            // cancellation only takes effect at the next suspension point, so the
                            // assignment below still runs.
                            invalidatePaymentSettings()
                        }
                    }
                }

                lastGlobalPaymentMethodsState = state
            }.launchIn(scope)
    }

    /**
     * Only the card-details navigation is relayed, carrying its cardId into this screen's own
     * event.
     */
    private fun observePaymentMethodsEvents() {
        observePaymentSettingsEventsJob?.cancel()
        observePaymentSettingsEventsJob =
            paymentsViewModel.eventFlow.onEach { event ->
                when (event) {
                    is PaymentMethodsUiEvent.OnNavigateToCreditCardDetails -> {
                        sendEvent(CreateScheduledTripUiEvent.OnNavigateToCreditCardDetails(event.cardId))
                    }
                }
            }.launchIn(scope)
    }

    /**
     * Skipped while a booking is in flight, so the category and button are not reset mid-request.
     * Any previous category load is cancelled, so only the latest result is applied.
     */
    private fun reloadCategory() {
        if (confirmBookingJob == null || confirmBookingJob?.isActive == false) {
            loadCategoryJob?.cancel()
            loadCategoryJob =
                scope.launch {
                    loadCategory()
                }
        }
    }

    /**
     * The category is cleared and the button disabled up front. Without a selected method the
     * function returns here, leaving the button disabled until a selection triggers another
     * reload.
     */
    private suspend fun loadCategory() {
        log.i { "Load category." }
        cleanUpCategory()
        updateButtonEnabled(false)
        val paymentMethod = selectedPaymentMethod ?: return
        // Credits come from the UI state, which updatePaymentMethodsState fills from the shared
        // view model's credits.
        val creditsState = stateFlow.value.paymentMethods.credits

        // Contract company and group ids are sent only when the method type is Contract; for every
        // other type they are null.
        val result =
            getCategories(
                GetCategoriesParams(
                    route = stateFlow.value.route.waypoints,
                    paymentMethodFilter = paymentMethod.type.filter,
                    contractCompanyId = (paymentMethod.type as? PaymentMethodType.Contract)?.contractCompanyId,
                    contractGroupId = (paymentMethod.type as? PaymentMethodType.Contract)?.contractGroupId,
                    useClientBonus = creditsState?.isOn,
                    scheduledAt = dateTime,
                ),
            )

        result.exceptionOrNull()?.let { error ->
            log.e { "Load category failed. Error: ${error.message}" }
            showErrorAndNavigateBack(error)
            return
        }

        // Only the first returned category is used. An empty list falls through to the "Category
        // not found" error and navigates back.
        result.getOrNull()?.firstOrNull()?.let { cat ->
            category = cat
            // The date, route and ride-reason callbacks are wired in only here, so they become
            // available after the first category loads. A blank route polyline is stored as null.
            mStateFlow.update {
                it.copy(
                    onDateTimeClick = ::editDateTime,
                    route =
                        it.route.copy(
                            line = cat.routePolyline?.takeIf { poly -> poly.isNotBlank() },
                        ),
                    category =
                        cat.toUiCategory(),
                    buttonState =
                        CreateScheduledTripButtonState(
                            title = uiTextResource("trip_scheduled_confirm_booking"),
                            subtitle = dateTime.toButtonSubtitle(),
                            enabled = true,
                            onClick = ::onConfirmButtonClicked,
                        ),
                    changeDateTime = ::changeDateTime,
                    changeRoute = ::changeRoute,
                    onRideReasonConfirmed = ::confirmRideReason,
                )
            }
            return
        }

        log.e { "Load category failed. Error: Category not found." }
        showErrorAndNavigateBack(Exception("Category not found"))
    }

    /**
     * Converts the local date-time back to epoch milliseconds in the system zone, the same zone
     * used when it was read from milliseconds.
     */
    internal fun editDateTime() {
        log.i { "Edit date-time." }
        sendEvent(CreateScheduledTripUiEvent.OnNavigateToDateTime(dateTime.toInstant(TimeZone.currentSystemDefault()).toEpochMilliseconds()))
    }

    /**
     * Does nothing without a selection. A Contract method combined with the ride-reason app
     * setting routes through the ride reason screen with the company id. Every other case books
     * directly.
     */
    internal fun onConfirmButtonClicked() {
        val paymentMethod = selectedPaymentMethod ?: return
        val paymentType = paymentMethod.type
        val rideReasonRequired = getAppSettings().contractRideReasonRequired

        log.i {
            "Confirm clicked." +
                " Payment: ${paymentType.id}." +
                " RideReasonRequired: $rideReasonRequired."
        }

        if (paymentType is PaymentMethodType.Contract && rideReasonRequired) {
            sendEvent(
                CreateScheduledTripUiEvent.OnNavigateToRideReason(paymentType.contractCompanyId),
            )
        } else {
            confirmBooking(rideReasonData = null)
        }
    }

    /**
     * A comment without a reason id is dropped. For example, (null, "late") books with no ride
     * reason data at all.
     */
    internal fun confirmRideReason(
        reasonId: Long?,
        comment: String?,
    ) {
        confirmBooking(
            rideReasonData = if (reasonId != null) RideReasonData(reasonId, comment) else null,
        )
    }

    /**
     * The active-job guard prevents overlapping bookings. Without a loaded category nothing
     * happens.
     */
    private fun confirmBooking(rideReasonData: RideReasonData?) {
        if (confirmBookingJob == null || confirmBookingJob?.isActive == false) {
            val cat = category ?: return
            confirmBookingJob =
                scope.launch {
                    log.i { "Confirm booking." }
                    // The button stays disabled for the whole request. On success it is never
                    // re-enabled, because the screen navigates to the scheduled trips list.
                    updateButtonEnabled(false)
                    val paymentMethod = selectedPaymentMethod ?: return@launch

                    val result =
                        createTrip(
                            CreateTripParams(
                                queueId = cat.queueId,
                                fixPriceHash = cat.fixPriceHash,
                                categoryId = cat.id,
                                tariffId = cat.tariffId,
                                driverUsername = null,
                                draft = false,
                                waypoints =
                                    stateFlow.value.route.waypoints.map { waypoint ->
                                        CreateTripParams.Waypoint(
                                            latLng = waypoint.latLng,
                                            address = waypoint.street,
                                            placeId = waypoint.placeId,
                                        )
                                    },
                                paymentMethodId = paymentMethod.type.id,
                                contractCompanyId = (paymentMethod.type as? PaymentMethodType.Contract)?.contractCompanyId,
                                contractGroupId = (paymentMethod.type as? PaymentMethodType.Contract)?.contractGroupId,
                                useClientBonus = tripPaymentSettings.credits.isOn,
                                partnerSource = null,
                                comment = null,
                                rideReasonData = rideReasonData,
                                scheduleAt = dateTime,
                            ),
                        )

                    result
                        .onSuccess { tripId ->
                            log.i { "Confirm booking succeeded. TripId: $tripId." }
                            sendEvent(CreateScheduledTripUiEvent.OnNavigateToScheduledTrips)
                        }.onFailure { t ->
                            log.e { "Confirm booking failed. Error: ${t.message}" }
                            errorManager.pushError(t)
                            updateButtonEnabled(true)
                        }
                }
        }
    }

    /**
     * The running category load is cancelled first, so a category priced for the old time cannot
     * land. The title and button subtitle update immediately, then the payment settings, which
     * depend on the time, are reloaded along with the category.
     */
    internal fun changeDateTime(dateTimeMs: Long) {
        loadCategoryJob?.cancel()
        scope.launch {
            log.i { "Change date-time." }

            val newDateTime = Instant.fromEpochMilliseconds(dateTimeMs)
                .toLocalDateTime(TimeZone.currentSystemDefault())

            dateTime = newDateTime

            mStateFlow.update {
                it.copy(
                    dateTimeTitle = newDateTime.toTitle(),
                    buttonState =
                        it.buttonState.copy(
                            subtitle = newDateTime.toButtonSubtitle(),
                        ),
                )
            }

            invalidatePaymentSettings()
        }
    }

    /**
     * The new waypoints go into state before invalidation, because loadPaymentSettings reads the
     * first waypoint from state to query settings.
     */
    internal fun changeRoute(waypoints: List<ScheduledAddress>) {
        loadCategoryJob?.cancel()
        scope.launch {
            log.i { "Change route." }
            mStateFlow.update {
                it.copy(
                    route =
                        it.route.copy(
                            waypoints = waypoints,
                        ),
                )
            }
            invalidatePaymentSettings()
        }
    }

    /**
     * Items are built from the trip-specific settings rather than the shared list. The option-menu
     * handler and credits are taken from the shared view model, and isAddCreditCardAllowed comes
     * from the trip settings.
     */
    private fun updatePaymentMethodsState() {
        val pmState = paymentsViewModel.stateFlow.value
        val pmItems =
            tripPaymentSettings.paymentMethods.map {
                it.toUiModel(false, pmState.onOptionMenuClick)
            }
        mStateFlow.update {
            it.copy(
                paymentMethods =
                    it.paymentMethods.copy(
                        items = pmItems,
                        onItemClick = ::selectPaymentMethod,
                        credits = pmState.credits,
                        isAddCreditCardAllowed = tripPaymentSettings.isAddCreditCardAllowed,
                    ),
            )
        }
    }

    /**
     * Clicks are ignored while settings are loading, and when the clicked type equals the current
     * one. The selected flags are rewritten by type in the local copy of the settings.
     */
    internal fun selectPaymentMethod(pm: PaymentMethodUiModel) {
        // ignore if loading
        if (loadPaymentSettingsJob?.isActive == true) return
        log.i { "Select payment method. Id: ${pm.id}." }

        // ignore if same selected
        if (selectedPaymentMethod?.type == pm.data.type) return

        selectedPaymentMethod = pm.data
        tripPaymentSettings =
            tripPaymentSettings.copy(
                paymentMethods =
                    tripPaymentSettings.paymentMethods.map {
                        it.copy(selected = it.type == pm.data.type)
                    },
            )
        // The click is forwarded to the shared view model only when its list holds an item of the
        // same type. Methods present only in the trip settings stay local.
        paymentsViewModel.stateFlow.value.let { pmState ->
            if (pmState.items.any { it.data.type == pm.data.type }) {
                pmState.onItemClick(pm)
            }
        }
        // The list is refreshed before the category reload, which runs with the new selection's
        // type and contract ids.
        updatePaymentMethodsState()
        reloadCategory()
    }

    private fun updatePaymentMethodsLoading(isLoading: Boolean) {
        mStateFlow.update {
            it.copy(
                paymentMethods =
                    it.paymentMethods.copy(
                        isLoading = isLoading,
                    ),
            )
        }
    }

    private fun updateButtonEnabled(isEnabled: Boolean) {
        mStateFlow.update {
            it.copy(
                buttonState =
                    it.buttonState.copy(
                        enabled = isEnabled,
                    ),
            )
        }
    }

    /**
     * Used for load errors only. Booking errors push the error without navigating back.
     */
    private fun showErrorAndNavigateBack(t: Throwable) {
        errorManager.pushError(t)
        sendEvent(CreateScheduledTripUiEvent.OnNavigateBack)
    }

    /**
     * send suspends, so it runs in its own coroutine. The caller never waits, and the buffered
     * channel normally accepts the event at once.
     */
    private fun sendEvent(event: CreateScheduledTripUiEvent) {
        scope.launch { eventChannel.send(event) }
    }

    /**
     * Today and tomorrow get resource strings with the HH:MM time. Any other day falls back to the
     * subtitle format, which shows the time followed by the date.
     */
    private fun LocalDateTime.toTitle(): UiText {
        val time = time.formatHHMM()
        return if (date.isToday()) {
            uiTextResource("common_today_at", time)
        } else if (date.isTomorrow()) {
            uiTextResource("common_tomorrow_at", time)
        } else {
            toButtonSubtitle()
        }
    }

    private fun LocalDateTime.toButtonSubtitle(): UiText =
        uiTextRaw("${time.formatHHMM()}, ${this.date.formatEEEDMMM()}")

    /**
     * A missing title becomes an empty string, and a missing price becomes an empty string.
     * Otherwise the price is shown with one decimal place followed by the currency symbol, or by
     * the currency code when the symbol is null.
     */
    private fun Category.toUiCategory(): CreateScheduledTripCategory =
        CreateScheduledTripCategory(
            title = this.title ?: "",
            price =
                price?.let {
                    "%.1f%s".formatString(
                        listOf(
                            it,
                            currency.symbol ?: currency.code,
                        ),
                    )
                } ?: "",
        )

    /**
     * The shared payment view model is cleared here, so this class treats it as its own and it
     * must not be reused after this screen is cleared.
     */
    override fun onCleared() {
        paymentsViewModel.clear()
        super.onCleared()
    }
}
