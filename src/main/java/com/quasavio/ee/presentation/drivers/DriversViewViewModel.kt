/*
 * Keeps the list of drivers on screen, the driver whose details are open, and the state of a
 * booking and a ride request, and reports each change through LiveData and single-shot events.
 * Loads go through reloadDrivers, which replaces drivers and then re-points currentDetailsModel at
 * the matching fresh item. Opening details with prepareCurrentDetailsModel books that driver,
 * requestDriver sends the request, and cancelRequest or a removed task clears it again. Driver
 * visibility events patch single list entries in place. The booking expiry and the delayed hiding
 * of the content spinner run as Runnables through TimeMachine, and onCleared cancels both.
 */
package com.quasavio.ee.presentation.drivers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quasavio.ee.AppComponent
import com.quasavio.ee.business.drivers.DriversItemModel
import com.quasavio.ee.business.drivers.DriversService
import com.quasavio.ee.business.drivers.ListItem
import com.quasavio.ee.event.DriverVisibilityChanged
import com.quasavio.ee.event.Event
import com.quasavio.ee.event.Events
import com.quasavio.ee.event.TaskRemovedEvent
import com.quasavio.ee.preheatImages
import com.quasavio.ee.presentation.BaseViewModel
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.feature.app.presentation.AppViewModel
import com.quasavio.ee.shared.payment.domain.use_case.GetPaymentSettings
import com.quasavio.ee.shared.trip.domain.model.RideReasonData
import com.quasavio.ee.shared.trip.domain.use_case.TripAnalyticsUseCase
import com.quasavio.ee.ui.common.SingleLiveEvent
import com.quasavio.ee.util.TimeMachine
import com.quasavio.ee.util.log.L
import com.quasavio.ee.util.singleArgViewModelFactory
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Takes DriversService as its only constructor argument, so FACTORY can build it with
 * singleArgViewModelFactory; the settings, analytics and payment use cases come from Koin through
 * inject.
 */
class DriversViewViewModel(
    internal val driversService: DriversService,
) : BaseViewModel(), KoinComponent {


    companion object {
        private const val TAG = "DriversViewViewModel"
        val FACTORY = singleArgViewModelFactory(::DriversViewViewModel)
    }

    // #######################################
    //
    // Vars
    //
    // #######################################

    private var loadDriversJob: Job? = null
    /**
     * Kept so isRequesting also counts a request that is still being sent, and so cancelRequest
     * can join it before cancelling.
     */
    private var initiateRequestJob: Job? = null
    var currentDetailsModel: DriversItemModel? = null
        private set
    /**
     * Id of the driver whose book call is in flight, or null. While it matches a driver,
     * handleDriverVisibilityChanged leaves that driver's details model alone.
     */
    private var isBookingId: Long? = null
    private val getAppSettings: GetAppSettings by inject()
    private val analytics: TripAnalyticsUseCase by inject()
    private val getPaymentSettings: GetPaymentSettings by inject()
    internal var drivers: List<ListItem> = emptyList()
    /**
     * Set after a successful request and cleared in handleRequestCanceled. While it is non-null,
     * isRequesting is true, bookDriver does nothing, and forced reloads pin this driver at the
     * head of the list.
     */
    internal var requestingDriverModel: DriversItemModel? = null
    /**
     * Expiry time returned by book, compared against System.currentTimeMillis. Non-null means a
     * booking is held: a request from the list needs it, and closing details cancels the booking
     * only when it is set.
     */
    private var bookingExpiresAt: Long? = null


    // #######################################
    //
    // Live Data
    //
    // #######################################

    private val _loading: MutableLiveData<Boolean> = MutableLiveData()
    val loading: LiveData<Boolean> = _loading

    internal val _contentLoading: MutableLiveData<Boolean> = MutableLiveData()
    val contentLoading: LiveData<Boolean> = _contentLoading

    internal val _driversChanged: SingleLiveEvent<Any> = SingleLiveEvent()
    val driversChanged: LiveData<Any> = _driversChanged

    private val _driverDetailsChanged: SingleLiveEvent<Any> = SingleLiveEvent()
    val driverDetailsChanged: LiveData<Any> = _driverDetailsChanged

    private val _driverChanged: SingleLiveEvent<Int> = SingleLiveEvent()
    val driverChanged: LiveData<Int> = _driverChanged

    internal val _requestStarted: SingleLiveEvent<Boolean> = SingleLiveEvent()
    val requestStarted: LiveData<Boolean> = _requestStarted

    private val _requestCanceled: SingleLiveEvent<Boolean> = SingleLiveEvent()
    val requestCanceled: LiveData<Boolean> = _requestCanceled

    private val _error: SingleLiveEvent<String> = SingleLiveEvent()
    val error: LiveData<String> = _error


    // #######################################
    //
    // Lifecycle Methods
    //
    // #######################################

    init {
        L.d(TAG, "init")
        // Subscribes before the first load, which is not forced, so contentLoading is never set to
        // true here.
        subscribeForEvents(Events.driverVisibilityChanged, Events.taskRemoved)
        reloadDrivers()
    }

    private val hideContentLoadingAction = Runnable {
        hideContentLoading(false)
    }

    private val bookingExpiredAction = Runnable {
        // Reads currentDetailsModel when it fires, not when it was scheduled, and does nothing if
        // any link down to the login is null.
        currentDetailsModel?.driver?.driver?.login?.let { driversService.bookingExpired(it) }
    }

    override fun onEventReceived(event: Event) {
        super.onEventReceived(event)
        when (event) {
            is DriverVisibilityChanged -> handleDriverVisibilityChanged(event.username)
            is TaskRemovedEvent -> handleRequestCanceled(false)
            else -> {}
        }
    }

    override fun onCleared() {
        // Both Runnables are cancelled so neither can fire once the view model is gone.
        TimeMachine.cancelMessage(bookingExpiredAction)
        TimeMachine.cancelMessage(hideContentLoadingAction)
        super.onCleared()
    }


    // #######################################
    //
    // Public Methods
    //
    // #######################################

    fun cancelRefreshDrivers() {
        L.d(TAG, "cancelRefreshDrivers")
        loadDriversJob?.cancel()
    }

    /**
     * Each call cancels the previous load, so only the newest load writes drivers and fires
     * driversChanged. endBlock runs only if this coroutine reaches its end.
     */
    fun reloadDrivers(forceRefresh: Boolean = false, endBlock: (() -> Unit)? = null) {
        L.d(TAG, "reloadDrivers[forceRefresh:$forceRefresh]")
        loadDriversJob?.cancel()
        loadDriversJob = viewModelScope.launch {
            if (forceRefresh) {
                _contentLoading.value = true
            }
            val loadedDrivers = driversService.loadAll(forceRefresh)
            // With a forced reload during a request, a copy of the requesting driver flagged
            // requesting, disabled and hidden is put first. For example, 3 loaded items give 4,
            // with the requesting driver at index 0.
            requestingDriverModel?.let {
                if (forceRefresh) {
                    drivers = listOf(it.copy(isRequesting = true, isDisabled = true, isHidden = true)) + loadedDrivers
                } else {
                    drivers = loadedDrivers
                }
            } ?: kotlin.run {
                drivers = loadedDrivers
            }
            updateDriverDetailsModel()
            _driversChanged.value = Any()
            // Forced loads hide the spinner after a delay through TimeMachine; plain loads hide it
            // at once.
            hideContentLoading(forceRefresh)
            endBlock?.invoke()
        }
    }

    val isContractRideReasonRequired: Boolean
        get() = getAppSettings().contractRideReasonRequired

    fun itemAt(index: Int) = drivers.getOrNull(index)

    fun itemsCount() = drivers.size

    /**
     * Returns -1 when no driver has that category; items that are not DriversItemModel never
     * match.
     */
    fun firstItemPositionInSection(section: Long) = drivers.indexOfFirst {
        (it as? DriversItemModel)?.categoryId == section
    }

    fun isRequesting(): Boolean {
        return requestingDriverModel != null || initiateRequestJob?.isActive == true
    }

    fun showLoading() {
        _loading.value = true
    }

    fun hideLoading() {
        _loading.value = false
    }

    fun prepareCurrentDetailsModel(index: Int?) {
        // A null index means the details are closing: the expiry timer stops, a held booking is
        // released, and the model is cleared.
        if (index == null) {
            L.d(TAG, "prepareCurrentDetailsModel[index:null]")
            TimeMachine.cancelMessage(bookingExpiredAction)
            currentDetailsModel?.let {
                if (bookingExpiresAt != null) {
                    cancelBooking(it)
                }
            }
            currentDetailsModel = null
            return
        }
        // Cleared before the lookup, so a bad or rejected index leaves no stale model behind.
        currentDetailsModel = null

        val model = itemAt(index) as? DriversItemModel
        if (model == null) {
            L.error(TAG, "prepareCurrentDetailsModel(...). Index $index is out of range!")
            return
        }

        L.d(TAG, "prepareCurrentDetailsModel[index:$index]")
        // A requesting driver still opens even though it is disabled and hidden, which is how the
        // pinned entry from a forced reload is shown.
        if (!model.isRequesting && (model.isDisabled || model.isHidden)) {
            return
        }
        currentDetailsModel = model

        listOfNotNull(model.carLargePhotoUrl, model.driverPhotoUrl).takeIf { it.isNotEmpty() }?.let {
            preheatImages(it)
        }
        // Booking runs in its own coroutine; bookDriver returns at once while a request is active.
        viewModelScope.launch {
            bookDriver(model)
        }
    }

    /**
     * With fromList false, the request goes straight to the service. With fromList true, a booking
     * attempt comes first, and the request counts as successful only if a booking expiry is set
     * when it returns.
     */
    fun requestDriver(driverModel: DriversItemModel, fromList: Boolean, reasonId: Long? = null, reasonComment: String? = null) {
        L.d(TAG, "Request driver. Id: ${driverModel.id}. FromList: $fromList. ReasonId: $reasonId.")
        initiateRequestJob = viewModelScope.launch {
            _loading.value = true
            val koin = AppComponent.koin

            // The start point is the deepLinkSource of the current AppViewModel state, taken from
            // the Koin root scope.
            val startPoint = koin.scopeRegistry.rootScope.get<AppViewModel>().stateFlow.value.deepLinkSource
            val rideReason = reasonId?.let { RideReasonData(it, reasonComment) }

            val requestResult = if (!fromList) {
                driversService.request(
                    driverModel.categoryId,
                    driverModel,
                    startPoint,
                    null,
                    rideReason
                )
            } else {
                bookDriver(driverModel)
                driversService.request(
                    driverModel.categoryId,
                    driverModel,
                    startPoint,
                    null,
                    rideReason
                ).let {
                    (bookingExpiresAt != null && it.first) to it.second
                }
            }
            val success = requestResult.first
            val requestError = requestResult.second

            if (success) {
                analytics.sendRequestMadeEvent(getPaymentSettings().getSelectedPaymentMethod().type.flag)
                requestingDriverModel = driverModel

                // requestStarted fires only after the list has reloaded, carrying fromList.
                reloadDrivers(forceRefresh = false) {
                    _requestStarted.value = fromList
                }

            } else if (requestError != null) {
                _error.value = requestError
            }
            _loading.value = false
        }
    }

    fun cancelRequest() {
        L.d(TAG, "cancelRequest")
        viewModelScope.launch {
            _loading.value = true
            // Waiting for an in-flight request keeps the cancel from running before that request
            // has finished.
            if (initiateRequestJob?.isActive == true) {
                initiateRequestJob?.join()
            }
            val canceled = driversService.cancelRequest()
            // State is cleared only when the service reports the cancel succeeded.
            if (canceled) {
                handleRequestCanceled(true)
            }
            _loading.value = false
        }
    }

    fun toggleDriverFavorite(position: Int? = null) {
        L.d(TAG, "toggleDriverFavorite")
        // A position takes precedence. If the item at that position is not a DriversItemModel, the
        // inner let yields null and the elvis falls back to currentDetailsModel.
        position?.let { (drivers[it] as? DriversItemModel)?.let { toggleDriverFavorite(it) } } ?: currentDetailsModel?.let { toggleDriverFavorite(it) }
    }


    // #######################################
    //
    // Private methods
    //
    // #######################################

    private fun toggleDriverFavorite(driverModel: DriversItemModel) {
        L.d(TAG, "toggleDriverFavorite")
        viewModelScope.launch {
            _loading.value = true
            val success = driversService.toggleFavorite(driverModel)
            if (success) {
                // On success, the same path as a visibility event refreshes the list entry and, if
                // it is open, the details.
                handleDriverVisibilityChanged(driverModel.driver!!.driver!!.login)
            }
            _loading.value = false
        }
    }

    internal fun hideContentLoading(delayed: Boolean) {
        // Rescheduling replaces any pending hide, so repeated forced loads hide the spinner only
        // once, after the last one.
        if (delayed) {
            TimeMachine.resendMessageToTheFuture(hideContentLoadingAction, 1200)
        } else {
            TimeMachine.cancelMessage(hideContentLoadingAction)
            _contentLoading.value = false
        }
    }

    private fun handleRequestCanceled(byClient: Boolean) {
        L.d(TAG, "handleRequestCanceled[byClient:$byClient]")
        requestingDriverModel = null
        currentDetailsModel?.let {
            // The model is fetched fresh from the service, falling back to the current one. With
            // byClient false it is always disabled; with byClient true it keeps the old model's
            // disabled flag.
            val updatedModel = driversService.updatedModel(it.categoryId, it.driver!!.driver!!.login) ?: it
            currentDetailsModel = updatedModel.copy(isRequesting = false, isDisabled = !byClient || it.isDisabled)
            _driverDetailsChanged.value = Any()
        }
        _requestCanceled.value = byClient
    }

    private fun handleDriverVisibilityChanged(username: String) {
        L.d(TAG, "handleDriverVisibilityChanged[username:$username]")
        val requestingDriverLogin = requestingDriverModel?.driver?.driver?.login
        // Events about the driver being requested are ignored, so its pinned entry and flags stay
        // as they are.
        if (requestingDriverLogin == username) {
            return
        }
        val changedDriverPosition = drivers.indexOfFirst { it is DriversItemModel && it.driver?.driver?.login == username }
        if (changedDriverPosition >= 0) {
            val categoryId = drivers[changedDriverPosition].categoryId
            driversService.updatedModel(categoryId, username)?.let { updatedModel ->
                drivers = drivers.toMutableList().apply {
                    this[changedDriverPosition] = updatedModel
                }
                currentDetailsModel?.let {
                    // The details are not swapped while a booking for that same driver is still in
                    // flight.
                    if (updatedModel.id == it.id && updatedModel.id != isBookingId) {
                        currentDetailsModel = updatedModel
                        _driverDetailsChanged.value = Any()
                    }
                }
                _driverChanged.value = changedDriverPosition
            }
        }
    }


    internal fun updateDriverDetailsModel() {
        L.d(TAG, "updateDriverDetailsModel")
        // Matches by id in the fresh list. If the driver is gone, the old model stays and no event
        // fires.
        val currentModel = currentDetailsModel ?: return
        drivers.firstOrNull { it is DriversItemModel && it.id == currentModel.id }?.let {
            currentDetailsModel = it as DriversItemModel
            _driverDetailsChanged.value = Any()
        }
    }

    private suspend fun bookDriver(driver: DriversItemModel) {
        L.d(TAG, "bookDriver[isRequesting:${isRequesting()}]")
        if (isRequesting()) {
            return
        }
        isBookingId = driver.id
        val expiresAt = driversService.book(driver)
        // If another booking started during the call, isBookingId no longer matches, so this
        // result is dropped and no expiry timer is set.
        if (isBookingId == driver.id) {
            isBookingId = null
            bookingExpiresAt = expiresAt

            expiresAt?.let {
                // The delay is clamped at zero, so an expiry already past fires at once. For example,
                // an expiry 30000 ms after now fires the expiry action in 30000 ms.
                TimeMachine.resendMessageToTheFuture(bookingExpiredAction, (it - System.currentTimeMillis()).coerceAtLeast(0L).toInt())
            }
        }
    }

    private fun cancelBooking(driver: DriversItemModel) {
        L.d(TAG, "cancelBooking")
        // bookingExpiresAt is cleared before the check. A booking that has already expired is
        // simply forgotten, and only a live one is cancelled through the service.
        val expiration = bookingExpiresAt
        bookingExpiresAt = null
        if (expiration != null && expiration > System.currentTimeMillis()) {
            viewModelScope.launch {
                driversService.cancelBooking(driver)
            }
        }
    }

}
