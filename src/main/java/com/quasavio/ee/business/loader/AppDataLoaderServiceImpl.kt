/*
 * Loads startup state after sign-in: it sets the Crashlytics user id, connects the socket, starts
 * location when permitted and prunes logs, then fetches the active trip with retries. Success
 * preheats trip photos and creates a session, while failure sends feedback and throws. It then
 * sets a pickup address, signals sign-in to the application service and returns an AppState
 * derived from the stored trip.
 */
package com.quasavio.ee.business.loader

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.quasavio.ee.App
import com.quasavio.ee.AppComponent
import com.quasavio.ee.api.socket.ISocketIO
import com.quasavio.ee.business.app.ApplicationService
import com.quasavio.ee.business.feedback.FeedbackService
import com.quasavio.ee.data.address.AddressRepository
import com.quasavio.ee.data.entity.CurrentTaskEntity
import com.quasavio.ee.data.entity.CurrentTaskInfoEntity
import com.quasavio.ee.data.environment.EnvironmentRepository
import com.quasavio.ee.data.trip.TripRepository
import com.quasavio.ee.isLocationPermissionGranted
import com.quasavio.ee.models.Address
import com.quasavio.ee.preheatImages
import com.quasavio.ee.shared.account.domain.use_case.GetUserId
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.location.LocationService
import com.quasavio.ee.shared.feature.location.domain.use_case.ReverseGeocodeCoordinates
import com.quasavio.ee.util.log.FileLog
import com.quasavio.ee.util.log.L

class AppDataLoaderServiceImpl(
    private val appContext: Context,
    private val socketService: ISocketIO,
    private val locationService: LocationService,
    private val environmentRepository: EnvironmentRepository,
    private val addressRepository: AddressRepository,
    private val reverseGeocode: ReverseGeocodeCoordinates,
    private val tripRepository: TripRepository,
    private val feedbackService: FeedbackService,
) : AppDataLoaderService {
    companion object {
        private const val TAG = "AppDataLoaderService"
    }

    init {
        L.d(TAG, "init")
    }

    override suspend fun doLoadAppData(): AppState {
        L.d(TAG, "doLoadAppData")

        initAndFireServices()

        // clean logs
        L.d(TAG, "cleaning up logs...")
        FileLog.cleanupLogs()

        // get active task, up to 3 attempts
        L.d(TAG, "checking active trip...")
        var success = false
        var attempt = 0
        // The postfix increment compares before adding, so fetchActiveTrip runs at most three
        // times: attempts 0, 1 and 2 pass and 3 stops the loop, while an early true ends it
        // sooner.
        while (!success && attempt++ < 3) {
            success = tripRepository.fetchActiveTrip()
        }
        if (success) {
            tripRepository.activeTrip()?.let { activeTrip ->
                preheatTripImages(activeTrip)
            }
            tripRepository.createSession()
        } else {
            feedbackService.sendAppFeedback("GET /api/v3/clients/me/tasks/current error", false)
            // Throwing here skips the address setup, the sign-in callback and the returned state.
            throw RuntimeException("Failed to fetch active trip!")
        }

        initCurrentAddress()

        val entity = tripRepository.activeTrip()

        // A trip counts as running only with a positive state_id that is not the draft state, so a
        // null trip or a state_id of 0 gives false.
        val hasRunningTask = entity != null && entity.task.state_id > 0 && entity.task.state_id != CurrentTaskInfoEntity.STATE_DRAFT

        L.d(TAG, "finished loading app data")

        (App.appService as ApplicationService.Callbacks).onSignedIn()

        // shouldAskForPaymentMethod is always false from this loader.
        return AppState(
            hasRunningTask,
            entity?.task?.id,
            false,
        )
    }

    /**
     * Collects the vehicle's large photo and the driver photo, drops nulls, and calls
     * preheatImages only when at least one URL remains.
     */
    private fun preheatTripImages(trip: CurrentTaskEntity) {
        buildList {
            add(trip.vehicle?.large_photo_url)
            add(trip.driver?.photo)
        }.filterNotNull().takeIf { it.isNotEmpty() }
            ?.let { preheatImages(it) }
    }

    private fun initAndFireServices() {
        L.d(TAG, "initAndFireServices")
        // Crashlytics is left untouched when GetUserId returns null.
        AppComponent.koin.get<GetUserId>()()?.let { userId ->
            FirebaseCrashlytics.getInstance().setUserId(userId.toString())
        }
        L.d(TAG, "initializing socket service...")
        // initialize socket
        socketService.connect(false)
        val locationPermissionGranted = appContext.isLocationPermissionGranted()
        L.d(TAG, "checking location permission -> granted:$locationPermissionGranted")
        // Location tracking starts only with permission granted, and the address step checks
        // permission again on its own.
        if (locationPermissionGranted) {
            L.d(TAG, "initializing location service...")
            locationService.init()
        }
    }

    /**
     * Picks the pickup address in order of preference: the active trip's first waypoint, then a
     * reverse-geocoded last known location, then the last task's pickup address. If all are
     * absent, the pickup address is not updated.
     */
    private suspend fun initCurrentAddress() {
        val locationPermissionGranted = appContext.isLocationPermissionGranted()
        val currentTask = tripRepository.activeTrip()
        L.d(
            TAG,
            "initCurrentAddress locationPermissionGranted = $locationPermissionGranted, hasActiveTask = ${currentTask != null}",
        )
        // The last location is fetched whenever permission is granted, even when a trip waypoint
        // later takes priority.
        val location = if (!locationPermissionGranted) {
            null
        } else {
            locationService.fetchLastLocation()
        }
        currentTask?.route?.waypoints?.firstOrNull()?.let {
            L.d(TAG, "using address from task")
            val address = Address(
                it.street,
                "",
                com.google.android.gms.maps.model.LatLng(it.lat, it.lng),
                it.placeId,
            )
            addressRepository.updatePickupAddress(address)
            return
        }
        if (location != null) {
            L.d(TAG, "location known -> geocoding...")
            val latLng = LatLng(location.latLng.lat, location.latLng.lng)

            // A failed geocode result becomes null, so control falls through to the stored last
            // task address.
            reverseGeocode(latLng).getOrNull()?.let {
                addressRepository.updatePickupAddress(
                    Address(
                        it.street,
                        it.city,
                        latLng.run { com.google.android.gms.maps.model.LatLng(lat, lng) },
                        it.placeId,
                    ),
                )
                return
            }
        }
        L.d(TAG, "location unknown")
        environmentRepository.lastTaskPickAddress.value?.let {
            L.d(TAG, "using last task address")
            addressRepository.updatePickupAddress(it)
        }
    }
}
