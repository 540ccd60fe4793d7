/*
 * Runs the home screen's ride-request flow. Pickup and destination addresses live in HomeService
 * and are exposed here as properties. While the state is CLASSES, car categories are reloaded on a
 * repeating TimeMachine timer. Confirming a category creates a task; for deal categories it also
 * builds a NeedViewModelImpl, whose event flow then drives loading, cancellation and trip-taken
 * signals. On creation it subscribes to bus events, identifies the user for analytics, and checks
 * for an active or unrated trip. Three jobs act as guards: a category load is cancelled whenever
 * an address changes or a task is created, and confirmation is refused while a create or need job
 * is still set.
 */
package com.quasavio.ee.presentation.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.google.android.gms.maps.model.LatLng
import com.quasavio.ee.App
import com.quasavio.ee.AppComponent
import com.quasavio.ee.api.typeadapters.GeoRouteResponseTypeAdapter
import com.quasavio.ee.business.home.CarClassInfo
import com.quasavio.ee.business.home.CarClassesInfo
import com.quasavio.ee.business.home.HomeService
import com.quasavio.ee.business.home.UnratedTripInfo
import com.quasavio.ee.data.entity.CurrentTaskInfoEntity
import com.quasavio.ee.event.DriverVisibilityChanged
import com.quasavio.ee.event.Event
import com.quasavio.ee.event.Events
import com.quasavio.ee.event.PermissionGranted
import com.quasavio.ee.event.TaskRemovedEvent
import com.quasavio.ee.event.TaskTakenEvent
import com.quasavio.ee.event.TaskUpdatedEvent
import com.quasavio.ee.models.Address
import com.quasavio.ee.presentation.BaseViewModel
import com.quasavio.ee.shared.account.domain.use_case.AccountAnalyticsUseCase
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.core.presentation.adjust_price.AdjustPriceViewModel
import com.quasavio.ee.shared.core.presentation.errors.UiTextError
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.deal.data.mapper.toNeedType
import com.quasavio.ee.shared.deal.domain.model.NeedType
import com.quasavio.ee.shared.deal.presentation.NeedParams
import com.quasavio.ee.shared.deal.presentation.NeedUiEvent
import com.quasavio.ee.shared.deal.presentation.NeedViewModel
import com.quasavio.ee.shared.deal.presentation.NeedViewModelImpl
import com.quasavio.ee.shared.feature.app.presentation.AppViewModel
import com.quasavio.ee.shared.feature.trip.domain.use_case.DeleteDraftTrip
import com.quasavio.ee.shared.home.domain.use_case.HomeAnalyticsUseCase
import com.quasavio.ee.shared.payment.domain.use_case.GetPaymentSettings
import com.quasavio.ee.shared.trip.domain.model.RideReasonData
import com.quasavio.ee.shared.trip.domain.use_case.TripAnalyticsUseCase
import com.quasavio.ee.ui.common.SingleLiveEvent
import com.quasavio.ee.util.TimeMachine
import com.quasavio.ee.util.singleArgViewModelFactory
import com.quasavio.ee.util.log.L

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Built through the companion FACTORY, with HomeService as the only constructor argument; every
 * other dependency is injected lazily through Koin.
 */
class HomeViewViewModel(
    private val service: HomeService,
) : BaseViewModel(), KoinComponent {

    /**
     * A non-null scheduledMode makes isMultiStepTripAllowed return false, whatever the app
     * settings say.
     */
    sealed class ScheduledMode {
        abstract val title: UiText

        data class ChooseRoute(val dateTimeMs: Long, override val title: UiText) : ScheduledMode()

        data class EditRoute(override val title: UiText) : ScheduledMode()
    }

    /**
     * The order of the constants matters, because isLowerThan compares ordinals. For example,
     * CLASSES.isLowerThan(REQUESTING) is true, since 2 < 3; reordering the constants changes every
     * such comparison.
     */
    enum class State {
        ADDRESS, SCHEDULED, CLASSES, REQUESTING, OFFERING;

        fun isLowerThan(state: State) = this.ordinal < state.ordinal
    }

    /**
     * The setter only stores the value, except on the exact change from ADDRESS to CLASSES. That
     * change sends a request-start analytics event with the selected payment flag and the street
     * of the last destination, or an empty string when there are no destinations.
     */
    var state: State = State.ADDRESS
        set(value) {
            val prev = field
            field = value
            if (prev == State.ADDRESS && value == State.CLASSES) {
                viewModelScope.launch {
                    homeAnalytics.sendRequestStartEvent(getPaymentSettings().getSelectedPaymentMethod().type.flag, destinationAddresses.lastOrNull()?.street ?: "")
                }
            }
        }

    /**
     * Passed to loadDrivers, and picks NeedType.Delivery over Taxi when a need is created.
     * checkActiveTrip sets it when it restores a delivery draft.
     */
    var deliveryMode: Boolean = false

    /**
     * Stays non-null from the launch of task creation until the end of that coroutine;
     * onConfirmCategoryClick treats a non-null value as "creation in progress".
     */
    private var createTaskJob: Job? = null

    /**
     * Set while a need view model is being created or restored, and cleared once the need reports
     * it is ready or is torn down; it also blocks onConfirmCategoryClick.
     */
    private var createRestoreNeedJob: Job? = null
    internal var needViewModel: NeedViewModel? = null
    internal var needEventJob: Job? = null

    private var loadCategoriesJob: Job? = null

    private val getAppSettings by inject<GetAppSettings>()
    private val errorManager by inject<ErrorManager>()
    private val accountAnalytics by inject<AccountAnalyticsUseCase>()
    private val homeAnalytics by inject<HomeAnalyticsUseCase>()
    private val tripAnalytics by inject<TripAnalyticsUseCase>()
    private val getPaymentSettings by inject<GetPaymentSettings>()

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean>
        get() = _loading

    private val _locationPermissionGranted = MutableLiveData<Any>()
    val locationPermissionGranted: LiveData<Any> = _locationPermissionGranted

    private val _unratedTrip = SingleLiveEvent<UnratedTripInfo>()
    val unratedTrip: LiveData<UnratedTripInfo> = _unratedTrip

    private val _onNavigateBackFromCategories = SingleLiveEvent<Any>()
    val onNavigateBackFromCategories: LiveData<Any> = _onNavigateBackFromCategories

    private val _categoriesLoaded = SingleLiveEvent<Any>()
    val categoriesLoaded: LiveData<Any>
        get() = _categoriesLoaded

    private val _categoryChanged = SingleLiveEvent<Any>()
    val categoryChanged: LiveData<Any>
        get() = _categoryChanged

    private val _autoSearchStarted = SingleLiveEvent<Boolean>()
    val autoSearchStarted: LiveData<Boolean>
        get() = _autoSearchStarted

    private val _autoSearchCancelled = SingleLiveEvent<Boolean>()
    val autoSearchCancelled: LiveData<Boolean> = _autoSearchCancelled

    private val _onNeedReady = SingleLiveEvent<NeedViewModel?>()
    val onNeedReady: LiveData<NeedViewModel?>
        get() = _onNeedReady

    /**
     * Posts null so observers can tell that the pending NeedViewModel has been handled.
     */
    fun onNeedReadyEventProcessed() {
        _onNeedReady.value = null
    }

    private val _taskTaken = SingleLiveEvent<Long>()
    val taskTaken: LiveData<Long>
        get() = _taskTaken

    /**
     * The setter cancels any in-flight category load, so results computed for the old pickup
     * address are not applied.
     */
    var pickupAddress: Address?
        get() = service.selectedPickupAddress()
        set(value) {
            loadCategoriesJob?.cancel()
            service.setSelectedPickupAddress(value)
        }

    var destinationAddresses: List<Address>
        get() = service.selectedDestinationAddresses()
        set(value) {
            loadCategoriesJob?.cancel()
            service.setSelectedDestinationAddresses(value)
        }

    fun setSelectedCategory(category: CarClassInfo) {
        service.setSelectedCategory(category)
    }

    val categoriesInfo: CarClassesInfo
        get() = service.categories()

    val routePoints: List<LatLng>
        get() = service.routePoints()

    /**
     * Decodes the planned polyline of the active trip. The result is null when there is no active
     * trip, no route or no polyline.
     */
    val tripRoutePoints: List<LatLng>?
        get() = service.activeTrip()?.route?.plannedPolyline?.let {
            GeoRouteResponseTypeAdapter.listFromEncodedPath(it)
        }

    val myLocation: LatLng?
        get() = service.getLastLocation()

    val lastTaskLocation: LatLng?
        get() = service.getLastTaskLocation()

    val requestingTripId: Long?
        get() = service.requestingTripId()

    var scheduledMode: ScheduledMode? = null

    val isMultiStepTripAllowed: Boolean
        get() = if (scheduledMode != null) false else getAppSettings().multiStepTripAllowed

    val isContractRideReasonRequired: Boolean
        get() = getAppSettings().contractRideReasonRequired

    /**
     * Sent with createTask and as the need comment; restored from the task comment when a delivery
     * draft is brought back.
     */
    val categoryComment = MutableStateFlow<String?>(null)

    /**
     * checkActiveTrip runs synchronously and may already post to autoSearchStarted, taskTaken or
     * loading. checkUnratedTrip, by contrast, only launches a coroutine.
     */
    init {
        L.d(TAG, "init")
        subscribeForEvents(
            Events.permissionGranted,
            Events.driverVisibilityChanged,
            Events.taskRemoved,
            Events.taskTaken,
            Events.taskUpdated,
        )
        analyticsIdentifyUser()

        checkActiveTrip()
        checkUnratedTrip()
    }

    /**
     * Payment changes only matter while categories are on screen, because prices are reloaded with
     * a full cleanup.
     */
    fun onPaymentOptionChanged() {
        L.d(TAG, "onPaymentOptionChanged")
        if (state == State.CLASSES) {
            reloadCategories()
        }
    }

    /**
     * One Runnable instance is kept so TimeMachine can find it again to cancel or reschedule.
     * Timed reloads skip force and cleanup, so the drivers already shown stay in place between
     * refreshes.
     */
    private val reloadCategoriesAction = Runnable {
        reloadCategories(false, false)
    }

    /**
     * Cancels the previous load job and any scheduled reload first, so only one refresh loop ever
     * runs. With cleanup, drivers are removed and categoriesLoaded fires at once so the UI can
     * clear itself. resetNonPreferableCategory is passed straight to loadDrivers.
     */
    fun reloadCategories(force: Boolean = false, cleanup: Boolean = true, resetNonPreferableCategory: Boolean = false) {
        L.d(TAG, "reloadCategories: force = $force, cleanup = $cleanup")
        loadCategoriesJob?.cancel()
        TimeMachine.cancelMessage(reloadCategoriesAction)

        if (cleanup) {
            service.removeDrivers()
            _categoriesLoaded.value = Any()
        }

        loadCategoriesJob = viewModelScope.launch {
            // Environment options are refreshed for the current pickup before drivers are
            // requested.
            pickupAddress?.let {
                service.maybeUpdateEnvironmentOptions(it)
            }

            // Without force, drivers are fetched only while something observes categoriesLoaded.
            // Of the failures, only a client-origin unprocessable-entity error triggers a
            // reaction: the UI navigates back from categories and the error is pushed. All other
            // failures fall through silently.
            if (categoriesLoaded.hasActiveObservers() || force) {
                service.loadDrivers(deliveryMode, resetNonPreferableCategory).onFailure { error ->
                    if (error is RemoteApiError.ClientOrigin) {
                        if (error.isUnprocessableEntity) {
                            _onNavigateBackFromCategories.value = Any()
                            errorManager.pushError(error)
                        }
                    }
                }
            }
            // When the state is no longer CLASSES, nothing is posted and no next reload is
            // scheduled, so the loop ends by itself.
            if (state == State.CLASSES) {
                _categoriesLoaded.value = Any()
                // The shorter or longer interval comes from settings, depending on whether every
                // category is busy. It is converted to whole milliseconds as an Int; for example,
                // a 30-second interval becomes 30000.
                val categoriesRefreshInterval = if (service.categories().allBusy) getAppSettings().categoriesBusyRefreshInterval else getAppSettings().categoriesRefreshInterval
                // the next reload is scheduled only while the categories page is shown
                TimeMachine.resendMessageToTheFuture(reloadCategoriesAction, categoriesRefreshInterval.inWholeMilliseconds.toInt())
            }
        }
    }

    /**
     * Stops the refresh loop and removes drivers without posting categoriesLoaded. Use it when
     * leaving the category flow, not for a refresh.
     */
    fun cleanupCategories() {
        L.d(TAG, "cleanupCategories")
        loadCategoriesJob?.cancel()
        loadCategoriesJob = null
        TimeMachine.cancelMessage(reloadCategoriesAction)
        service.removeDrivers()
    }

    fun showLoading() {
        _loading.value = true
    }

    fun hideLoading() {
        _loading.value = false
    }

    /**
     * Each early exit hides loading and does nothing else. The exits are: an empty category list,
     * a task or need job still set, or no selected pickup. Otherwise it stops the refresh loop and
     * launches task creation. On success it either starts a need, which keeps loading on until the
     * need is ready, or flags auto search. On failure it shows the error and reloads categories
     * with cleanup.
     */
    fun onConfirmCategoryClick(category: CarClassInfo, adjustPriceViewModel: AdjustPriceViewModel?, reasonId: Long? = null, reasonComment: String? = null) {
        val categoriesCount = categoriesInfo.categories.size
        L.d(
            TAG,
            "Confirm category clicked." +
                " CreateTaskJobIsActive: ${createTaskJob?.isActive == true}." +
                " CreateRestoreNeedJobIsActive: ${createRestoreNeedJob?.isActive == true}." +
                " LoadCategoriesJobIsActive: ${loadCategoriesJob?.isActive == true}." +
                " CategoriesCount: $categoriesCount." +
                " Category: $category."
        )

        if (categoriesCount <= 0) {
            hideLoading()
            return
        }

        if (createTaskJob != null || createRestoreNeedJob != null) {
            hideLoading()
            return
        }

        val pickupAddress = service.selectedPickupAddress() ?: run {
            hideLoading()
            return
        }

        loadCategoriesJob?.cancel()
        loadCategoriesJob = null
        TimeMachine.cancelMessage(reloadCategoriesAction)
        createTaskJob = viewModelScope.launch {
            _loading.value = true

            // The deep-link source is read from the shared AppViewModel state at the moment of
            // creation.
            val deepLinkSource = AppComponent.koin.get<AppViewModel>().stateFlow.value.deepLinkSource

            // The result destructures into a task id and an error. A null taskId selects the
            // failure branch, even when error is also null.
            val (taskId, error) = service.createTask(
                category,
                pickupAddress,
                deepLinkSource,
                categoryComment.value,
                reasonId?.let {
                    // A ride reason is attached only when a reasonId is given; the comment alone
                    // is not sent.
                    RideReasonData(it, reasonComment)
                }
            )

            if (taskId != null) {
                tripAnalytics.sendRequestMadeEvent(getPaymentSettings().getSelectedPaymentMethod().type.flag, category.title)
                // A deal category without an AdjustPriceViewModel falls back to plain auto search.
                if (category.isDeal && adjustPriceViewModel != null) {
                    val params = NeedParams.Create(
                        initialPrice = adjustPriceViewModel.initialPrice,
                        price = adjustPriceViewModel.priceFlow.value.toFloat(),
                        currency = adjustPriceViewModel.currencyCode,
                        referenceId = taskId.toString(),
                        latitude = pickupAddress.latLng.latitude,
                        longitude = pickupAddress.latLng.longitude,
                        type = if (deliveryMode) NeedType.Delivery else NeedType.Taxi,
                        comment = categoryComment.value
                    )
                    createOrRestoreNeed(params, taskId)
                } else {
                    _loading.value = false
                    _autoSearchStarted.value = true
                }
            } else {
                _loading.value = false

                error?.let {
                    errorManager.pushError(UiTextError(it.uiTextRaw()))
                }

                reloadCategories()
            }
            createTaskJob = null
        }
    }

    /**
     * Whatever cancelTask returns is posted to autoSearchCancelled, so observers see false when
     * cancellation did not succeed.
     */
    fun cancelAutoSearch() {
        L.d(TAG, "cancelAutoSearch")
        viewModelScope.launch {
            _loading.value = true
            val result = service.cancelTask()
            _loading.value = false
            _autoSearchCancelled.value = result
        }
    }

    /**
     * Only permission type 0 is acted on: it starts location services and notifies the UI.
     * TaskRemovedEvent matters only while auto search is flagged as started. In that case it flips
     * the flag, reports cancellation and reloads categories. Taken and updated tasks both stop the
     * category loop and post the task id.
     */
    override fun onEventReceived(event: Event) {
        super.onEventReceived(event)
        when (event) {
            is PermissionGranted -> {
                when (event.type) {
                    0 -> {
                        service.initLocationServices()
                        _locationPermissionGranted.value = Any()
                    }
                }
            }

            is DriverVisibilityChanged -> {
                _categoryChanged.value = Any()
            }

            is TaskRemovedEvent -> {
                if (_autoSearchStarted.value == true) {
                    _autoSearchStarted.value = false
                    _autoSearchCancelled.value = true
                    reloadCategories()
                }
            }

            is TaskTakenEvent -> {
                cleanupCategories()
                _taskTaken.value = event.id
            }

            is TaskUpdatedEvent -> {
                cleanupCategories()
                _taskTaken.value = event.id
            }

            else -> {

            }
        }
    }

    /**
     * Restores the screen from a stored active trip, chosen by task state. ASKING clears the
     * destinations and resumes auto search. A draft rebuilds the destinations from every waypoint
     * after the first and restores the need. Any other state is treated as a taken trip.
     */
    private fun checkActiveTrip() {
        val entity = service.activeTrip()

        L.d(TAG, "checkActiveTrip[id:${entity?.task?.id}][state:${entity?.task?.state_id}]")

        if (entity == null) return

        when (entity.task.state_id) {
            CurrentTaskInfoEntity.STATE_ASKING -> {
                destinationAddresses = emptyList()
                _autoSearchStarted.value = true
            }

            CurrentTaskInfoEntity.STATE_DRAFT -> {
                // state 13: restore the need view model for this trip

                val addresses = entity.route?.waypoints.orEmpty().drop(1).map {
                    Address(it.street, "", LatLng(it.lat, it.lng), it.placeId)
                }
                destinationAddresses = addresses
                // Delivery mode and the comment are restored only for delivery-category drafts;
                // other drafts keep the current values.
                if (entity.task.category?.type?.toNeedType() == NeedType.Delivery) {
                    deliveryMode = true
                    categoryComment.value = entity.task.comment
                }
                createOrRestoreNeed(NeedParams.Restore(entity.task.id.toString()), entity.task.id)
            }

            else -> {
                _taskTaken.value = entity.task.id
            }
        }
    }

    private fun checkUnratedTrip() {
        L.d(TAG, "checkUnratedTrip")
        // The result of checkUnratedTrip is posted as is, including a null one.
        viewModelScope.launch {
            _unratedTrip.value = service.checkUnratedTrip()
        }
    }

    /**
     * Turns loading on and creates the need view model inside createRestoreNeedJob. Its events are
     * collected by a separate job launched in viewModelScope, so cancelling createRestoreNeedJob
     * on OnNeedReady does not stop collection. Only cleanUpNeedViewModel does that, through
     * needEventJob.
     */
    private fun createOrRestoreNeed(params: NeedParams, tripId: Long) {
        L.d(TAG, "createOrRestoreNeed")
        _loading.value = true
        createRestoreNeedJob = viewModelScope.launch {
            val vm = NeedViewModelImpl(params)
            needViewModel = vm
            needEventJob = vm.eventFlow.onEach { event ->
                L.d(TAG, "onNeedEvent: $event")
                when (event) {
                    is NeedUiEvent.OnNeedReady -> {
                        _loading.value = false
                        createRestoreNeedJob?.cancel()
                        createRestoreNeedJob = null
                        _onNeedReady.value = vm
                    }

                    is NeedUiEvent.OnNeedCanceled -> {
                        _loading.value = true
                        AppComponent.koin.get<DeleteDraftTrip>().invoke(DeleteDraftTrip.Params(tripId))
                        cleanUpNeedViewModel()
                        service.clearTripData()
                        _autoSearchCancelled.value = true
                        _loading.value = false
                    }

                    is NeedUiEvent.OnOfferAppeared -> {
                        App.instance.performHapticFeedbackLongPress()
                    }

                    is NeedUiEvent.OnOfferAccepted -> {
                        _loading.value = false
                        cleanUpNeedViewModel()
                        cleanupCategories()
                        _taskTaken.value = tripId
                    }

                    else -> {}
                }
            }.launchIn(viewModelScope)
        }
    }

    /**
     * Calls clear on the need view model and cancels both need-related jobs. The needViewModel
     * reference itself is left assigned.
     */
    internal fun cleanUpNeedViewModel() {
        L.d(TAG, "cleanUpNeedViewModel")
        needViewModel?.clear()
        createRestoreNeedJob?.cancel()
        createRestoreNeedJob = null
        needEventJob?.cancel()
        needEventJob = null
    }

    private fun analyticsIdentifyUser() {
        L.d(TAG, "analyticsIdentifyUser")
        service.getUserPhoneNumber()?.let {
            accountAnalytics.identifyUser(it)
        }
    }

    /**
     * The scheduled reload lives in TimeMachine, outside viewModelScope, so it is cancelled
     * explicitly before the scope goes away.
     */
    override fun onCleared() {
        TimeMachine.cancelMessage(reloadCategoriesAction)
        cleanUpNeedViewModel()
        super.onCleared()
    }

    companion object {
        private const val TAG = "HomeViewViewModel"

        /**
         * Lets a ViewModelProvider build this class from a single HomeService argument.
         */
        val FACTORY = singleArgViewModelFactory(::HomeViewViewModel)
    }
}
