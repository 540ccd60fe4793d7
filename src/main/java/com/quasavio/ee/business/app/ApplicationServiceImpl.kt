/*
 * Keeps a client's taxi trip state in step with sign-in and sign-out, device location updates and
 * socket trip events. It updates the trip, driver, address and account repositories, broadcasts
 * app-wide events, and starts or stops the background location service. onCreate must run first,
 * because it stores the context and registers the location observer and the socket listener that
 * feed everything else. Most socket handlers let a repository method decide whether the event
 * changed anything, broadcast only when it did, then call refreshBgLocationService. Three job
 * fields hold the running refresh, the background-location watcher and the latest location share,
 * so each can be checked or cancelled.
 */
package com.quasavio.ee.business.app

import android.content.Context
import android.content.res.Configuration
import android.location.Location
import android.media.RingtoneManager
import com.google.android.gms.maps.model.LatLng
import com.quasavio.ee.App
import com.quasavio.ee.AppComponent
import com.quasavio.ee.Assets
import com.quasavio.ee.api.socket.SocketEvents
import com.quasavio.ee.business.feedback.FeedbackService
import com.quasavio.ee.business.usecase.intercom.LogoutIntercomUser
import com.quasavio.ee.business.usecase.intercom.UpdateIntercomUser
import com.quasavio.ee.core_ui.location.BgLocationService
import com.quasavio.ee.data.account.AccountRepository
import com.quasavio.ee.data.address.AddressRepository
import com.quasavio.ee.data.drivers.DriverRepository
import com.quasavio.ee.data.entity.CurrentTaskInfoEntity
import com.quasavio.ee.data.entity.LocationEntity
import com.quasavio.ee.data.trip.TripRepository
import com.quasavio.ee.event.DriverCompletedTaskEvent
import com.quasavio.ee.event.DriverVisibilityChanged
import com.quasavio.ee.event.Events
import com.quasavio.ee.event.NotificationCenter
import com.quasavio.ee.event.TaskClientBoardedEvent
import com.quasavio.ee.event.TaskDelayedEvent
import com.quasavio.ee.event.TaskDriverChangedEvent
import com.quasavio.ee.event.TaskRemovedEvent
import com.quasavio.ee.event.TaskTakenEvent
import com.quasavio.ee.event.TaskTaxiArrivedEvent
import com.quasavio.ee.event.TaskUpdatedEvent
import com.quasavio.ee.event.VisitedPointEvent
import com.quasavio.ee.models.DriverChanged
import com.quasavio.ee.models.InFinish
import com.quasavio.ee.models.InPlace
import com.quasavio.ee.models.MakeDriverHidden
import com.quasavio.ee.models.MakeDriverVisible
import com.quasavio.ee.models.TaskCancelled
import com.quasavio.ee.models.TaskDelay
import com.quasavio.ee.models.ToggleDriver
import com.quasavio.ee.preheatImages
import com.quasavio.ee.presentation.common.alert.TGAlert
import com.quasavio.ee.presentation.common.alert.TGAlertManager
import com.quasavio.ee.shared.core.domain.lifecycle.AppLifecycle
import com.quasavio.ee.shared.core.domain.lifecycle.AppLifecycleStatus
import com.quasavio.ee.shared.feature.app.presentation.AppViewModel
import com.quasavio.ee.shared.trip.domain.use_case.GetIsShareLocationOnFlow
import com.quasavio.ee.shared.trip.domain.use_case.ShareLocation
import com.quasavio.ee.util.Security
import com.quasavio.ee.util.log.L
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Serves as both the service and its own callbacks, holding per-process state in its job fields
 * and the lazily set context.
 */
class ApplicationServiceImpl(
    private val addressRepository: AddressRepository,
    private val accountRepository: AccountRepository,
    private val tripRepository: TripRepository,
    private val driverRepository: DriverRepository,
    private val socketEvents: SocketEvents,
    private val feedbackService: FeedbackService,
) : ApplicationService, ApplicationService.Callbacks {

    /**
     * These four are resolved from Koin on first access, so the Koin graph must be ready before
     * any method that reads them runs.
     */
    private val appViewModel by AppComponent.koin.inject<AppViewModel>()
    private val appLifecycle by AppComponent.koin.inject<AppLifecycle>()
    private val isShareLocationOnFlow by AppComponent.koin.inject<GetIsShareLocationOnFlow>()
    private val shareLocation by AppComponent.koin.inject<ShareLocation>()

    /**
     * Assigned in onCreate before initGlobals, which reads it; any access before onCreate throws.
     */
    private lateinit var appContext: Context
    /**
     * Each launch overwrites this field without cancelling the earlier job, so it tracks only the
     * latest refresh.
     */
    private var processRefreshTasksJob: Job? = null
    private var bgLocationServiceJob: Job? = null
    private var shareLocationJob: Job? = null

    override fun onCreate(context: Context) {
        L.d(TAG, "onCreate")
        appContext = context
        // Must follow the appContext assignment above, since initGlobals reads that context.
        initGlobals()
        Security.upgradeProviderIfNeeded(context)
        // notificationListener and socketListener are declared lower down but are initialised
        // during construction, so they are non-null here.
        NotificationCenter.get().addObserver(notificationListener, NotificationCenter.locationChanged)
        socketEvents.subscribe(socketListener)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        L.d(TAG, "onConfigurationChanged")
    }

    override fun onLowMemory() {
        L.d(TAG, "onLowMemory")
    }

    override fun onSignedIn() {
        L.d(TAG, "onSignedIn")
        refreshBgLocationService()
    }

    override fun onSignedOut() {
        L.d(TAG, "onSignedOut")
        App.socketIO.disconnect()
        LogoutIntercomUser().invoke()
    }

    /**
     * False when no refresh was ever launched or the latest one has completed, failed or been
     * cancelled.
     */
    override fun isProcessingRefreshTasks(): Boolean = processRefreshTasksJob?.isActive == true

    /**
     * Called on sign-in and after several socket events. It either tears everything down when no
     * taxi is coming or starts a single watcher. A call that finds a watcher already running does
     * nothing.
     */
    internal fun refreshBgLocationService() {
        if (!isTaxiComing()) {
            L.d(TAG, "Refresh BgLocationService. No active trip")
            bgLocationServiceJob?.cancel()
            BgLocationService.stop(App.instance)
            return
        }

        // The watcher re-evaluates by itself, so a second combine would only duplicate start and
        // stop calls.
        if (bgLocationServiceJob?.isActive == true) {
            L.d(TAG, "Refresh BgLocationService. Job already active")
            return
        }

        // combine waits for each of the three flows to emit once, then re-runs on any later
        // emission. For example, moving from background to foreground changes lifecycleStatus and
        // stops the service. The permission is read inside each run, so granting it alone triggers
        // no re-evaluation.
        bgLocationServiceJob = combine(
            appViewModel
                .stateFlow
                .map { it.isLoggedIn }
                .distinctUntilChanged(),
            isShareLocationOnFlow()
                .distinctUntilChanged(),
            appLifecycle.status
        ) { isLoggedIn, isShareOn, lifecycleStatus ->
            val permissionGranted = BgLocationService.permissionGranted(App.instance)
            val info = "Refresh BgLocationService." +
                " IsShareLocationOn: $isShareOn." +
                " LifecycleStatus: $lifecycleStatus." +
                " PermissionGranted: $permissionGranted"
            L.d(TAG, info)
            // All four conditions must hold. If any one fails, the service is stopped.
            if (isLoggedIn && isShareOn && lifecycleStatus == AppLifecycleStatus.Backgrounded && permissionGranted) {
                BgLocationService.start(App.instance)
            } else {
                BgLocationService.stop(App.instance)
            }
        }.launchIn(AppComponent.scope)
    }

    /**
     * Returns false when there is no active trip or its state is DRAFT, ASKING or ON_BOARD, and
     * true for any other state.
     */
    private fun isTaxiComing(): Boolean {
        val activeTrip = tripRepository.activeTrip() ?: return false
        return activeTrip.task.state_id != CurrentTaskInfoEntity.STATE_DRAFT && activeTrip.task.state_id != CurrentTaskInfoEntity.STATE_ASKING && activeTrip.task.state_id != CurrentTaskInfoEntity.STATE_ON_BOARD
    }

    private fun onLocationChanged(location: Location) {
        L.d(TAG, "onLocationChanged")
        // Location updates are ignored entirely while logged out.
        if (!appViewModel.stateFlow.value.isLoggedIn) return
        // Once a sync has finished or is in flight, updates are shared as trip location instead of
        // being synced to the account.
        if (accountRepository.isLocationSynced || accountRepository.isLocationSyncInProgress) {
            if (isTaxiComing()) {
                // Cancelling the previous share means only the newest location is still pending.
                shareLocationJob?.cancel()
                shareLocationJob = AppComponent.scope.launch {
                    // In the background, sharing requires the share-location setting to be on. In
                    // the foreground the location is shared whatever that setting is.
                    if (appLifecycle.status.value == AppLifecycleStatus.Backgrounded && !isShareLocationOnFlow().first()) return@launch
                    shareLocation(com.quasavio.ee.shared.core.domain.model.LatLng(location.latitude, location.longitude))
                }
            }
        } else {
            val locationEntity = LocationEntity(location.latitude, location.longitude)
            // Each update that arrives before the sync flags flip launches its own syncLocation
            // call.
            AppComponent.scope.launch {
                accountRepository.syncLocation(locationEntity)
            }
        }
    }

    private fun initGlobals() {
        L.d(TAG, "initGlobals")
        // Resolves the system default notification ringtone once per onCreate and stores it
        // globally.
        val defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        Assets.notificationSound = RingtoneManager.getRingtone(appContext, defaultUri)
    }

    private val notificationListener = NotificationCenter.Listener { notification, args ->
        L.d(TAG, "onNotificationReceived")
        // The listener only handles locationChanged. A first argument that is not a Location is
        // dropped by the safe cast.
        if (notification == NotificationCenter.locationChanged) {
            val location = args[0] as? Location
            if (location != null) {
                onLocationChanged(location)
            }
        }
    }

    /**
     * Turns each socket event into a repository update, a broadcast, and in most cases a re-check
     * of the background location service.
     */
    private val socketListener = object : SocketEvents.Listener {
        override fun onTaskCanceled(taskCancelled: TaskCancelled) {
            L.d(TAG, "onTaskCanceled")
            // Read before handleTripRemoved so it reflects the trip as it was. With no trip it is
            // 0, so no new session is created.
            val prevStateId = tripRepository.activeTrip()?.task?.state_id ?: 0
            if (tripRepository.handleTripRemoved(taskCancelled.taskId)) {
                Events.broadcast(TaskRemovedEvent(1))
                if (prevStateId > 0) {
                    AppComponent.scope.launch {
                        tripRepository.createSession()
                    }
                }
            }
            refreshBgLocationService()
        }

        override fun onTaskAssignFailed(taskId: Long) {
            L.d(TAG, "onTaskAssignFailed")
            if (tripRepository.handleTripRemoved(taskId)) {
                Events.broadcast(TaskRemovedEvent(0))
            }
        }

        override fun onRequestRejected(taskId: Long) {
            L.d(TAG, "onRequestRejected")
            if (tripRepository.handleTripRemoved(taskId)) {
                Events.broadcast(TaskRemovedEvent(0))
            }
            refreshBgLocationService()
        }

        override fun onRequestTimeout(taskId: Long) {
            L.d(TAG, "onRequestTimeout")
            // Read before the removal, for the same reason, so the no-cars alert still knows how
            // the trip was searched.
            val isAutoSearch = tripRepository.isAutoSearchTrip()
            if (tripRepository.handleTripRemoved(taskId)) {
                if (isAutoSearch) {
                    TGAlertManager.show(TGAlert.NoAvailableCars())
                }
                Events.broadcast(TaskRemovedEvent(3))
            }
        }

        override fun onRefreshTasks(taskId: Long) {
            // Both values are captured before the fetch so the outcome can be compared with the
            // previous trip.
            val hadTrip = tripRepository.activeTrip() != null
            val oldStateId = tripRepository.activeTrip()?.task?.state_id ?: 0
            L.d(TAG, "onRefreshTasks[hadTrip:$hadTrip]")
            processRefreshTasksJob = AppComponent.scope.launch {
                val retry = 3
                var attempt = 0
                var requestSucceeded = false
                // Up to three immediate attempts with no delay between them. For example, fail,
                // fail, succeed ends after the third attempt as a success.
                while (!requestSucceeded && attempt < retry) {
                    requestSucceeded = tripRepository.fetchActiveTrip()
                    attempt++
                }
                // After three failures it sends an app feedback report, then throws inside the
                // coroutine, ending this job with an exception.
                if (!requestSucceeded) {
                    feedbackService.sendAppFeedback(
                        "GET /api/v3/clients/me/tasks/active error",
                        false
                    )
                    throw RuntimeException("Failed to fetch active trip!")
                }

                val trip = tripRepository.activeTrip()
                // A successful fetch with no trip means the trip disappeared. An event is
                // broadcast only if one existed before, and a session is created only if its state
                // was positive.
                if (trip == null) {
                    if (hadTrip) {
                        Events.broadcast(TaskRemovedEvent(2))
                        if (oldStateId > 0) {
                            AppComponent.scope.launch {
                                tripRepository.createSession()
                            }
                        }
                    }
                    return@launch
                }

                // The repository decides whether this fetch newly assigns the trip. If not, the
                // trip is only reported as updated.
                if (tripRepository.handleTripTaken(trip)) {
                    // Null URLs are dropped, so a trip with only a driver photo preheats one image
                    // and a trip with neither skips preheating.
                    arrayOf(trip.vehicle?.large_photo_url, trip.driver?.photo)
                        .filterNotNull()
                        .also { urls ->
                            if (urls.isNotEmpty()) preheatImages(urls)
                        }
                    Events.broadcast(TaskTakenEvent(trip.task.id))
                    UpdateIntercomUser().invoke(UpdateIntercomUser.Params(trip.task.id))
                    refreshBgLocationService()
                } else {
                    Events.broadcast(TaskUpdatedEvent(trip.task.id))
                    refreshBgLocationService()
                }
            }
        }

        override fun onToggleDriver(toggleDriver: ToggleDriver) {
            L.d(TAG, "onToggleDriver")
            // A missing login throws here before any repository call.
            val driverId = toggleDriver.login!!
            // Visibility is changed only in the direction the message asks for. The broadcast
            // happens only when the repository reports an actual change.
            val isChanged = if (toggleDriver.show) driverRepository.makeVisible(driverId) else driverRepository.makeHidden(driverId)
            if (isChanged) {
                Events.broadcast(DriverVisibilityChanged(driverId))
            }
        }

        override fun onTaskDelaying(taskDelay: TaskDelay) {
            L.d(TAG, "onTaskDelaying")
            if (tripRepository.handleTripDelayed(taskDelay)) {
                Events.broadcast(TaskDelayedEvent(taskDelay.delayMins))
            }
        }

        override fun onInPlace(inPlace: InPlace) {
            L.d(TAG, "onInPlace")
            if (tripRepository.handleTripInPlace(inPlace)) {
                Events.broadcast(TaskTaxiArrivedEvent())
            }
        }

        override fun onDriverChanged(driverChanged: DriverChanged) {
            L.d(TAG, "onDriverChanged")
            if (tripRepository.handleTripDriverLocationChanged(driverChanged)) {
                // The domain coordinates are converted to a Google Maps LatLng for UI listeners.
                Events.broadcast(TaskDriverChangedEvent(LatLng(driverChanged.coords.latitude, driverChanged.coords.longitude)))
            }
        }

        override fun onClientBoarded(taskId: Long) {
            L.d(TAG, "onClientBoarded")
            if (tripRepository.handleTripClientBoarded(taskId)) {
                Events.broadcast(TaskClientBoardedEvent())
            }
            refreshBgLocationService()
        }

        override fun onTaskCompleted(inFinish: InFinish) {
            L.d(TAG, "onTaskCompleted")
            if (tripRepository.handleTripCompleted(inFinish)) {
                // The shared-module trip repository is notified separately from the local one
                // injected in the constructor.
                AppComponent.koin.get<com.quasavio.ee.shared.trip.domain.repository.TripRepository>().onTripCompleted()
                // Clears the pickup and all destinations so the next trip starts from empty
                // addresses.
                addressRepository.updatePickupAddress(null)
                addressRepository.updateDestinationAddresses(emptyList())
                Events.broadcast(TaskRemovedEvent(2))
                AppComponent.scope.launch {
                    tripRepository.createSession()
                }
            }
            // Runs whether or not the completion was accepted, so the service state is re-checked
            // either way.
            refreshBgLocationService()
        }

        override fun onVisitedPoint(id: Long) {
            L.d(TAG, "onVisitedPoint")
            // Broadcast unconditionally, with no repository update.
            Events.broadcast(VisitedPointEvent(id))
        }

        override fun onDriverCompletedTask(taskId: Long) {
            L.d(TAG, "onDriverCompletedTask")
            // Also broadcast unconditionally. The local trip is changed only by onTaskCompleted.
            Events.broadcast(DriverCompletedTaskEvent(taskId))
        }

        override fun onMakeDriverHidden(arg: MakeDriverHidden) {
            L.d(TAG, "onMakeDriverHidden")
            val username = arg.username
            // A null username throws here, and the same holds in onMakeDriverVisible.
            if (driverRepository.makeHidden(username!!)) {
                Events.broadcast(DriverVisibilityChanged(username))
            }
        }

        override fun onMakeDriverVisible(arg: MakeDriverVisible) {
            L.d(TAG, "onMakeDriverVisible")
            val username = arg.username
            if (driverRepository.makeVisible(username!!)) {
                Events.broadcast(DriverVisibilityChanged(username))
            }
        }
    }

    companion object {
        private const val TAG = "ApplicationService"
    }
}
