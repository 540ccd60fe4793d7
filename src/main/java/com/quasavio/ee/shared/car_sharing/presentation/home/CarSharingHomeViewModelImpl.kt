/*
 * Drives the car-sharing home screen: it turns map viewport changes and the chosen rental period
 * into car searches, and it publishes the results as one immutable UI state that every handler
 * changes through copy-updates. Map idle events and date or time picks lead into loadCars, whose
 * result feeds updateCars, which rebuilds the list items, the map markers and the bottom sheet
 * from the cars list and selectedCar. Dialogs, pickers and navigation are state fields whose
 * callbacks point back into this class and clear them. Token updates start once the profile has
 * autoleviWpUserId or an account verification completes, and they stop in onCleared.
 */
package com.quasavio.ee.shared.car_sharing.presentation.home

import co.touchlab.kermit.Logger

import com.quasavio.ee.shared.account.domain.use_case.GetProfile
import com.quasavio.ee.shared.car_sharing.domain.model.Car
import com.quasavio.ee.shared.car_sharing.domain.model.CarGalleryItem
import com.quasavio.ee.shared.car_sharing.domain.model.RentCost
import com.quasavio.ee.shared.car_sharing.domain.model.RentLength
import com.quasavio.ee.shared.car_sharing.domain.use_case.CarSharingAnalyticsUseCase
import com.quasavio.ee.shared.car_sharing.domain.use_case.CarSharingTokenUseCase
import com.quasavio.ee.shared.car_sharing.domain.use_case.GetAccountVerificationJustCompletedFlow
import com.quasavio.ee.shared.car_sharing.domain.use_case.RefreshBookingsSummaryUseCase
import com.quasavio.ee.shared.car_sharing.domain.use_case.SearchCarsUseCase
import com.quasavio.ee.shared.car_sharing.domain.use_case.SetAccountVerificationJustCompletedUseCase
import com.quasavio.ee.shared.car_sharing.presentation.ViewModelEvent
import com.quasavio.ee.shared.car_sharing.presentation.common.CarSharingAlertState
import com.quasavio.ee.shared.car_sharing.presentation.common.CarSharingDatePickerState
import com.quasavio.ee.shared.car_sharing.presentation.common.CarSharingTimePickerState
import com.quasavio.ee.shared.car_sharing.presentation.model.DisplayMode
import com.quasavio.ee.shared.car_sharing.presentation.model.Viewport
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.core.location.LocationService
import com.quasavio.ee.shared.core.util.formatFloat
import com.quasavio.ee.shared.core.util.formatDDMMMMYYYYHHMM
import com.quasavio.ee.shared.core.util.getCurrentLocalDate
import com.quasavio.ee.shared.core.util.getCurrentLocalDateTime
import com.quasavio.ee.shared.core.util.hoursUntil
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.us_token.presentation.widget.UsTokenWidgetUiState
import com.quasavio.ee.shared.us_token.presentation.widget.UsTokenWidgetViewModel

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.datetime.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.DateTimePeriod
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.atTime
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * The platform string picks how picker dates are encoded and whether a time picker is shown at
 * all, and screenWidth scales the minimum gallery image width.
 */
internal class CarSharingHomeViewModelImpl(
    locationService: LocationService,
    usTokenWidgetViewModel: UsTokenWidgetViewModel,
    bookingsWidgetViewModel: CarSharingBookingsWidgetViewModel,
    private val getAppSettings: GetAppSettings,
    private val analytics: CarSharingAnalyticsUseCase,
    private val searchCars: SearchCarsUseCase,
    private val getProfile: GetProfile,
    private val getAccountVerificationJustCompleted: GetAccountVerificationJustCompletedFlow,
    private val setAccountVerificationJustCompleted: SetAccountVerificationJustCompletedUseCase,
    private val carSharingTokenUseCase: CarSharingTokenUseCase,
    private val refreshBookingsSummary: RefreshBookingsSummaryUseCase,
    private val platform: String,
    private val languageCode: String,
    private val screenWidth: Int,
    private val log: Logger,
) : CarSharingHomeViewModel(locationService) {

    /**
     * Remembered so that a date change can reload cars for the current map area without waiting
     * for another idle event; it stays null until the first onMapIdle.
     */
    private var lastViewport: Viewport? = null
    /**
     * Never reset to null after a load finishes, so once any load has started, every later
     * unforced load takes the 600 ms delay.
     */
    private var loadCarsJob: Job? = null
    /**
     * Read when building markers and the bottom sheet, so it must be set before updateCars runs.
     */
    private var selectedCar: Car? = null
    private var selectedRentCost: RentCost? = null
    /**
     * Both dates are assigned before mStateFlow is created, because createFiltersSheetState
     * formats them for the initial state.
     */
    private var startDateValue: LocalDateTime
    private var endDateValue: LocalDateTime

    /**
     * Only this class writes the state, always through update so that each change copies the
     * previous state.
     */
    private val mStateFlow: MutableStateFlow<CarSharingHomeUiState>

    override val stateFlow: CommonStateFlow<CarSharingHomeUiState>
    override val usTokenWidgetStateFlow: CommonStateFlow<UsTokenWidgetUiState>
    override val bookingsWidgetStateFlow: CommonStateFlow<CarSharingBookingsWidgetUiState>

    /**
     * Holds the last successful search result, and updateCars rebuilds the UI from it; a failed
     * search keeps the old list.
     */
    private var cars: List<Car> = emptyList()

    init {
        // The default start is now plus five hours with the minutes dropped, so at 13:47 it
        // becomes 18:00 on the same day, in the system time zone.
        startDateValue = Clock.System.now().plus(DEFAULT_RENT_START_HOURS.toDuration(DurationUnit.HOURS)).toLocalDateTime(TimeZone.currentSystemDefault()).run {
            LocalDateTime(date = date, time = LocalTime(hour = hour, minute = 0))
        }
        // Adds calendar days and keeps the same wall-clock time, so a 18:00 start gives an end at
        // 18:00 two days later.
        endDateValue = LocalDateTime(startDateValue.date.plus(DatePeriod(days = DEFAULT_RENT_LENGTH_DAYS)), startDateValue.time)

        // The screen opens in list mode with the filters sheet and no alert, picker or navigation
        // event.
        mStateFlow = MutableStateFlow(
            CarSharingHomeUiState(
                displayMode = DisplayMode.List,
                cars = emptyList(),
                bottomSheetState = createFiltersSheetState(),
                alertState = null,
                datePickerState = null,
                timePickerState = null,
                isLoading = false,
                navigationEvent = null,
                onBottomSheetDismissed = null,
                onBackClicked = ::onBackClicked,
                onToggleDisplayModeClicked = ::toggleDisplayMode,
                onDisplayMapClicked = ::displayMap,
            )
        )

        // The widget flows are passed through as they are; this class only keeps its own state.
        stateFlow = mStateFlow.cStateFlow()
        usTokenWidgetStateFlow = usTokenWidgetViewModel.stateFlow
        bookingsWidgetStateFlow = bookingsWidgetViewModel.stateFlow

        // Each of these calls launches or updates state on its own, and none of them waits for
        // another. updateCars here only installs the filters sheet and empty markers, because cars
        // is still empty.
        maybeStartTokenUpdates()
        updateCars()
        observeAccountSync()

        // Launched separately, so the bookings summary refresh does not hold up the init block.
        scope.launch {
            refreshBookingsSummary()
        }
    }

    /**
     * Starts token updates only when the profile loads and has an autoleviWpUserId; a failed load
     * or a missing id starts nothing here.
     */
    private fun maybeStartTokenUpdates() {
        scope.launch {
            val result = getProfile.invoke()
            if (result.isSuccess) {
                if (result.getOrNull()?.autoleviWpUserId != null) {
                    carSharingTokenUseCase.startTokenUpdates()
                }
            }
        }
    }

    /**
     * A forced call (from a date change) skips the delay. Any new call cancels the previous job,
     * so only the newest viewport's search can reach the state.
     */
    private fun loadCars(viewport: Viewport, force: Boolean = false) {
        lastViewport = viewport

        // Debounce repeated map idle events while a request is already running
        val delayTime = if (loadCarsJob != null && !force) {
            600L
        } else {
            0L
        }
        log.i("loadCars, delay: $delayTime ms")

        // Cancelling here drops an older search that has not finished; the replacement job sets
        // the loading flag again itself.
        loadCarsJob?.cancel()
        loadCarsJob = scope.launch {
            // The loading flag is raised only after the delay, so a debounced call that gets
            // cancelled never shows the spinner.
            delay(delayTime)
            updateIsLoading(true)
            val result = searchCars(
                viewport.northeast,
                viewport.southwest,
                startDateValue,
                endDateValue,
            )

            // On success the list is replaced and the UI rebuilt. On failure only a log line is
            // written, so the previous cars stay on screen.
            result.onSuccess {
                log.i("successfully loaded cars")
                cars = it
                updateCars()
            }
            result.onFailure {
                log.e("failed to load cars: ${it.message}")
            }
            // Cleared after both outcomes, so a failed search does not leave the spinner on.
            updateIsLoading(false)
        }
    }

    private fun updateIsLoading(isLoading: Boolean) {
        mStateFlow.update { it.copy(isLoading = isLoading) }
    }

    /**
     * Reacts only to a change to true. Resetting the stored flag to false lets a later true pass
     * distinctUntilChanged again, instead of being swallowed as a repeat.
     */
    private fun observeAccountSync() {
        getAccountVerificationJustCompleted()
            .distinctUntilChanged()
            .filter { it }
            .onEach {
                log.i("account verification just completed, showing alert")
                // Token updates start here too, because a newly verified account may not have had
                // an autoleviWpUserId when maybeStartTokenUpdates ran.
                setAccountVerificationJustCompleted(false)
                carSharingTokenUseCase.startTokenUpdates()
                openSuccessfulSyncAlert()
                refreshBookingsSummary()
            }
            .launchIn(scope)
    }

    /**
     * Every idle event goes through loadCars unforced, so bursts of camera movement are debounced.
     */
    override fun onMapIdle(viewportNortheast: LatLng, viewportSouthwest: LatLng) {
        loadCars(Viewport(viewportNortheast, viewportSouthwest))
    }

    /**
     * A click on empty map space clears the selection, which switches the bottom sheet back to
     * filters.
     */
    override fun onMapClicked(latLng: LatLng) {
        onCarSelected(null)
    }

    private fun onBackClicked() {
        navigateBack()
    }

    /**
     * Flips between the two display modes; the state holds no other mode.
     */
    private fun toggleDisplayMode() {
        mStateFlow.update {
            val newMode = when (it.displayMode) {
                DisplayMode.Map -> DisplayMode.List
                DisplayMode.List -> DisplayMode.Map
            }
            log.i("Toggle display mode. Mode: ${newMode}.")
            it.copy(displayMode = newMode)
        }
    }

    /**
     * Unlike the toggle, this always ends in map mode, even if map mode is already shown.
     */
    private fun displayMap() {
        mStateFlow.update {
            log.i("Change display mode to Map.")
            it.copy(displayMode = DisplayMode.Map)
        }
    }

    private fun onCarClicked(car: Car) {
        onCarSelected(car)
    }

    /**
     * Uses a local copy of selectedCar so that the sheet and its dismiss callback are chosen from
     * the same value.
     */
    private fun updateCars() {
        val selectedCar = selectedCar

        // A selected car shows its details sheet with a dismiss handler; with no selection the
        // filters sheet returns and the dismiss handler is null.
        mStateFlow.update {
            it.copy(
                bottomSheetState = selectedCar?.let { car -> toCarDetailsBottomSheetState(car) } ?: createFiltersSheetState(),
                onBottomSheetDismissed = if (selectedCar != null) ::onCarDetailsBottomSheetDismissed else null,
            )
        }
        // Markers are rebuilt in full so that only the selected car gets its selected icon.
        mMapStateFlow.update {
            it.copy(markers = toCarMarkerItems(cars))
        }
        // The list gets a separate update, so observers may briefly see new markers before the new
        // list.
        mStateFlow.update { it.copy(cars = toCarListItems(cars)) }
    }

    private fun onRentCostSelected(rentCost: RentCost) {
        selectedRentCost = rentCost

        updateCars()
    }

    private fun onCarDetailsBottomSheetDismissed() {
        onCarSelected(null)
    }

    /**
     * Selection goes through here, whether it comes from a marker, the map or dismissing the
     * sheet.
     */
    private fun onCarSelected(car: Car?) {
        // Selecting the current car again, or clearing when nothing is selected, returns without
        // analytics or a rebuild.
        if (car == selectedCar) {
            return
        }

        selectedCar = car
        // A new car starts with its first rent cost, or null if it has none; clearing the car also
        // clears the cost.
        selectedRentCost = if (car == null) null else car.rentCosts?.firstOrNull()

        // The analytics event is sent only for a car being opened, not for clearing the selection.
        if (car != null) {
            analytics.sendCarOpenedEvent(car.carManufacturer, car.carModel)
        }

        updateCars()
    }

    /**
     * Chooses the FAQ page by whether languageCode equals "et", and opens it through
     * getAuthorizedUrl.
     */
    private fun onInfoClicked() {
        val url = if (languageCode == "et") "https://ee.rental-partner.example/kkk/" else "https://rental-partner.example/faq/"
        navigateToExternalBrowser(carSharingTokenUseCase.getAuthorizedUrl(url))
    }

    /**
     * The picker starts at the current start date, and its result comes back to
     * onStartDateSelected.
     */
    private fun onStartDateClicked() {
        openDatePicker(titleRes = "date_picker_start_title", initialDate = startDateValue, onDateSelected = ::onStartDateSelected)
    }

    private fun onEndDateClicked() {
        openDatePicker(titleRes = "date_picker_end_title", initialDate = endDateValue, onDateSelected = ::onEndDateSelected)
    }

    /**
     * The date is applied and cars reload at once; after that, on Android, a time picker refines
     * the hour and minute and triggers a second reload.
     */
    private fun onStartDateSelected(dateMillis: Long, isTimeAdjustmentEnabled: Boolean) {
        // The date picker is closed here only when the flag is true; otherwise it stays in the
        // state.
        if (isTimeAdjustmentEnabled) {
            closeDatePicker()
        }

        // Keeps the previous time of day on Android; on other platforms the time comes from the
        // picked instant.
        startDateValue = getPlatformDateValue(startDateValue.time, dateMillis)
        normalizeEndDate()
        updateDatesAndLoadCars()

        // openTimePicker returns without doing anything outside Android, so there the date pick is
        // the only step.
        openTimePicker(
            titleRes = "car_sharing_time_picker_start_title",
            initialTime = startDateValue.time,
        ) { hour, minute ->
            startDateValue = LocalDateTime(startDateValue.date, LocalTime(hour, minute))
            normalizeEndDate()
            updateDatesAndLoadCars()
        }
    }

    /**
     * Mirrors onStartDateSelected, but it moves the start to fit the new end rather than moving
     * the end.
     */
    private fun onEndDateSelected(dateMillis: Long, isTimeAdjustmentEnabled: Boolean) {
        if (isTimeAdjustmentEnabled) {
            closeDatePicker()
        }

        endDateValue = getPlatformDateValue(endDateValue.time, dateMillis)
        normalizeStartDate()
        updateDatesAndLoadCars()

        openTimePicker(
            titleRes = "car_sharing_time_picker_end_title",
            initialTime = endDateValue.time,
        ) { hour, minute ->
            endDateValue = LocalDateTime(endDateValue.date, LocalTime(hour, minute))
            normalizeStartDate()
            updateDatesAndLoadCars()
        }
    }

    /**
     * Shifts the start back from the end when the period is negative or shorter than the minimum,
     * and leaves a valid period untouched.
     */
    private fun normalizeStartDate() {
        val datePeriod = getDatesAdjustmentPeriod()

        // The arithmetic goes through UTC instants, so subtracting days or hours gives exact
        // wall-clock offsets with no time-zone shift.
        if (datePeriod != null) {
            startDateValue = endDateValue
                .toInstant(TimeZone.UTC)
                .minus(datePeriod, TimeZone.UTC)
                .toLocalDateTime(TimeZone.UTC)
        }
    }

    /**
     * The counterpart for the end: if the end is before the start, it becomes start plus two days;
     * if the period is too short, it becomes start plus one hour.
     */
    private fun normalizeEndDate() {
        val datePeriod = getDatesAdjustmentPeriod()

        if (datePeriod != null) {
            endDateValue = startDateValue
                .toInstant(TimeZone.UTC)
                .plus(datePeriod, TimeZone.UTC)
                .toLocalDateTime(TimeZone.UTC)
        }
    }

    /**
     * The order of the branches matters. A negative gap resets to the default length, and a gap
     * under MIN_RENT_LENGTH_HOURS stretches to the minimum. For example, if hoursUntil gives 0,
     * the period becomes 1 hour.
     */
    private fun getDatesAdjustmentPeriod(): DateTimePeriod? {
        val diff = startDateValue.hoursUntil(endDateValue)

        return when {
            diff < 0 -> DateTimePeriod(days = DEFAULT_RENT_LENGTH_DAYS)
            diff < MIN_RENT_LENGTH_HOURS -> DateTimePeriod(hours = MIN_RENT_LENGTH_HOURS)
            else -> null
        }
    }

    /**
     * Every date change ends here: clamp, normalize, refresh the sheet, and reload.
     */
    private fun updateDatesAndLoadCars() {
        // A start in the past is raised to the current time, which may then leave the end too
        // close to it.
        startDateValue = maxOf(startDateValue, getCurrentLocalDateTime())
        // The end is normalized again against the clamped start.
        normalizeEndDate()

        // This always shows the filters sheet, replacing a car details sheet that may be open.
        mStateFlow.update { it.copy(bottomSheetState = createFiltersSheetState()) }

        // Without a known viewport there is nothing to search yet, so the dates are only stored.
        lastViewport?.let {
            loadCars(it, true)
        }
    }

    /**
     * Decodes a picker result with the same zone rule that openDatePicker uses to encode it.
     */
    private fun getPlatformDateValue(currentTime: LocalTime, selectedMillis: Long): LocalDateTime {
        // On Android the millis are read as a UTC calendar date, and currentTime is attached to
        // it.
        return if (platform == "android") {
            Instant.fromEpochMilliseconds(selectedMillis).toLocalDateTime(TimeZone.UTC).date.atTime(currentTime)
        } else {
            // On other platforms the millis carry both date and time, read in the system zone.
            Instant.fromEpochMilliseconds(selectedMillis).toLocalDateTime(TimeZone.currentSystemDefault())
        }
    }

    /**
     * A failed profile load is treated like a missing id and shows the sync alert.
     */
    private fun onStartBookingClicked(car: Car) {
        scope.launch {
            val result = getProfile.invoke()

            // Users without a linked autoleviWpUserId are sent to verify or sync instead of
            // booking.
            if (result.getOrNull()?.autoleviWpUserId == null) {
                openSyncAlert()
            } else {
                analytics.sendStartBookingEvent(car.carManufacturer, car.carModel)
                navigateToBookingInExternalBrowser(car.webUrl)
            }
        }
    }

    /**
     * Booking links are passed through getAuthorizedUrl, like the FAQ link.
     */
    private fun navigateToBookingInExternalBrowser(bookingUrl: String) {
        navigateToExternalBrowser(carSharingTokenUseCase.getAuthorizedUrl(bookingUrl))
    }

    private fun navigateToExternalBrowser(url: String) {
        navigateTo(CarSharingHomeNavigationDestination.ExternalBrowser(url))
    }

    private fun navigateToSignUpScreen() {
        navigateTo(CarSharingHomeNavigationDestination.SignUp)
    }

    private fun navigateToSyncScreen() {
        navigateTo(CarSharingHomeNavigationDestination.Sync)
    }

    private fun navigateBack() {
        navigateTo(CarSharingHomeNavigationDestination.Back)
    }

    /**
     * Navigation is published as a one-shot event whose handled-callback clears it, so each
     * destination is consumed once.
     */
    private fun navigateTo(destination: CarSharingHomeNavigationDestination) {
        mStateFlow.update {
            it.copy(navigationEvent = ViewModelEvent.UniqueEvent(destination, ::onNavigationEventHandled))
        }
    }

    private fun onNavigationEventHandled() {
        mStateFlow.update { it.copy(navigationEvent = null) }
    }

    /**
     * Both buttons close the alert before they navigate: the primary button goes to sign-up, the
     * secondary to the sync screen.
     */
    private fun openSyncAlert() {
        openAlert(
            CarSharingAlertState(
                imageKey = "img_steering_wheel",
                title = uiTextResource("car_sharing_home_sync_alert_title"),
                message = uiTextResource("car_sharing_home_sync_alert_message"),
                primaryButtonText = uiTextResource("car_sharing_home_sync_alert_verify_btn"),
                secondaryButtonText = uiTextResource("car_sharing_home_sync_alert_sync_btn"),
                isCloseButtonVisible = true,
                onPrimaryClicked = {
                    closeAlert()
                    navigateToSignUpScreen()
                },
                onSecondaryClicked = {
                    closeAlert()
                    navigateToSyncScreen()
                },
                onDismissRequested = {
                    closeAlert()
                },
            ),
        )
    }

    /**
     * Shown after a completed verification. The primary button opens the booking page only if a
     * car is still selected and has a webUrl.
     */
    private fun openSuccessfulSyncAlert() {
        openAlert(
            alertState = CarSharingAlertState(
                imageKey = "img_toon_handshake",
                title = uiTextResource("car_sharing_home_sync_success_alert_title"),
                message = uiTextResource("car_sharing_home_sync_success_alert_message"),
                primaryButtonText = uiTextResource("car_sharing_home_sync_success_alert_book_now"),
                secondaryButtonText = uiTextResource("service_onboarding_alert_cancel"),
                onPrimaryClicked = {
                    closeAlert()

                    selectedCar?.webUrl?.let {
                        navigateToBookingInExternalBrowser(it)
                    }
                },
                onSecondaryClicked = {
                    closeAlert()
                },
                onDismissRequested = {
                },
            ),
        )
    }

    /**
     * Only one alert is held at a time, so opening one replaces any alert already shown.
     */
    private fun openAlert(alertState: CarSharingAlertState) {
        mStateFlow.update {
            it.copy(alertState = alertState)
        }
    }

    private fun closeAlert() {
        mStateFlow.update {
            it.copy(alertState = null)
        }
    }

    /**
     * The initial date is encoded in UTC on Android and in the system zone elsewhere, which
     * matches getPlatformDateValue. Dates before the start of today are not allowed.
     */
    private fun openDatePicker(titleRes: String, initialDate: LocalDateTime, onDateSelected: (Long, Boolean) -> Unit) {
        // For Android, the start of today in UTC is used as the earliest allowed date.
        val timeZone = if (platform == "android") TimeZone.UTC else TimeZone.currentSystemDefault()

        val datePickerState = CarSharingDatePickerState(
            title = uiTextResource(titleRes),
            selectedDateMillis = initialDate.toInstant(timeZone).toEpochMilliseconds(),
            minAllowedDateMillis = getCurrentLocalDate().atStartOfDayIn(timeZone).toEpochMilliseconds(),
            onDateSelected = onDateSelected,
            onCancelClicked = ::closeDatePicker,
        )

        mStateFlow.update { it.copy(datePickerState = datePickerState) }
    }

    private fun closeDatePicker() {
        mStateFlow.update { it.copy(datePickerState = null) }
    }

    /**
     * The time picker closes itself after a selection, so callers only apply the time.
     */
    private fun openTimePicker(titleRes: String, initialTime: LocalTime, onTimeSelected: (Int, Int) -> Unit) {
        // Outside Android no time picker is shown, and the time comes from the date picker result
        // instead.
        if (platform != "android") {
            return
        }

        // Starts at the given time, and wraps the callback so that the picker state is cleared
        // after it runs.
        val timePickerState = CarSharingTimePickerState(
            title = uiTextResource(titleRes),
            hour = initialTime.hour,
            minute = initialTime.minute,
            onTimeSelected = { hour, minute ->
                onTimeSelected(hour, minute)
                closeTimePicker()
            },
            onCancelClicked = ::closeTimePicker,
        )

        mStateFlow.update {
            it.copy(timePickerState = timePickerState)
        }
    }

    private fun closeTimePicker() {
        mStateFlow.update { it.copy(timePickerState = null) }
    }

    /**
     * Formats the current start and end each time it is called, so it has to be rebuilt after
     * every date change.
     */
    private fun createFiltersSheetState(): CarSharingHomeBottomSheetState.Filters {
        return CarSharingHomeBottomSheetState.Filters(
            startDate = startDateValue.formatDDMMMMYYYYHHMM(),
            endDate = endDateValue.formatDDMMMMYYYYHHMM(),
            onInfoClicked = ::onInfoClicked,
            onStartDateClicked = ::onStartDateClicked,
            onEndDateClicked = ::onEndDateClicked,
        )
    }

    private fun toCarMarkerItems(carList: List<Car>): List<CarMarkerItem> {
        return carList.map { toCarMarkerItem(it) }
    }

    /**
     * The selected icon is chosen by comparing ids, so the marker matches the selection even if
     * the car object was replaced by a new search.
     */
    private fun toCarMarkerItem(car: Car): CarMarkerItem {
        return CarMarkerItem(
            carId = car.id,
            latLng = car.position,
            iconKey = if (car.id == selectedCar?.id) {
                car.carType.selectedIconKey
            } else {
                car.carType.defaultIconKey
            },
            onClicked = {
                onCarClicked(car)
            },
        )
    }

    private fun toCarListItems(carList: List<Car>): List<CarListItem> {
        return carList.map { toCarListItem(it) }
    }

    /**
     * Builds the row that is also reused in the details sheet. Booking from it goes through the
     * profile check in onStartBookingClicked.
     */
    private fun toCarListItem(car: Car): CarListItem {
        // Address joins the city and county that are present with ", ", or is empty if both are
        // missing. A missing rating shows a placeholder, and a missing day price shows an empty
        // string.
        return CarListItem(
            id = car.id,
            address = uiTextRaw(listOfNotNull(car.address?.city, car.address?.county).joinToString()),
            imageUrls = car.gallery.mapNotNull { findNearestResolution(it)?.url },
            carManufacturer = uiTextRaw(car.carManufacturer),
            carModel = uiTextRaw(car.carModel),
            engineType = uiTextResource(car.engineType.nameStringKey),
            transmissionType = uiTextResource(car.transmissionType.nameStringKey),
            year = car.carMakeYear?.run { uiTextRaw(value = toString()) },
            rating = car.rating?.run { uiTextRaw(value = formatFloat("%.1f", this)) } ?: uiTextResource("car_sharing_home_details_rating_placeholder"),
            price = car.rentCosts.find { it.length == RentLength.Day }?.run { uiTextRaw(formatFloat("%.0f€", cost)) } ?: uiTextRaw(""),
            onBookClicked = {
                onStartBookingClicked(car)
            },
        )
    }

    /**
     * Picks, for one gallery item, the narrowest image that is at least the minimum width, or the
     * widest one if none is wide enough. It returns null when there are no options, and mapNotNull
     * then drops that item.
     */
    private fun findNearestResolution(item: CarGalleryItem): CarGalleryItem.Image? {
        val images = item.imageOptions.sortedBy { it.width }
        // With screenWidth 1080 and a ratio of 0.5, the minimum is 540, so options 320, 640 and
        // 1280 give 640.
        val minWidth = screenWidth * getAppSettings().carSharingMinImageWidthRatio

        return images.firstOrNull { it.width >= minWidth } ?: images.lastOrNull()
    }

    /**
     * The details sheet reuses the list item, so the sheet and the list row show the same data and
     * the same book action.
     */
    private fun toCarDetailsBottomSheetState(car: Car): CarSharingHomeBottomSheetState.CarDetails {
        return CarSharingHomeBottomSheetState.CarDetails(
            data = toCarListItem(car),
        )
    }

    /**
     * Stops the token updates that this class starts, before the base class cleanup runs.
     */
    override fun onCleared() {
        carSharingTokenUseCase.stopTokenUpdates()
        super.onCleared()
    }

    /**
     * Default start offset, default rental length, and the shortest rental the date normalization
     * allows.
     */
    companion object {
        const val DEFAULT_RENT_START_HOURS = 5
        const val DEFAULT_RENT_LENGTH_DAYS = 2
        const val MIN_RENT_LENGTH_HOURS = 1
    }
}
