/*
 * Tracks the device position through the fused location provider and keeps one filtered last
 * location. init runs once: it checks the high-accuracy location settings, seeds the cache from
 * the last known fix, then subscribes to updates every five seconds on the main looper. Every fix
 * passes through setLastLocation, whether it comes from the subscription, the last-known query or
 * fetchLastLocation. That method drops a fix unless it moved more than a metre and is accurate
 * enough; otherwise it hands the fix to updateLastLocation and posts locationChanged.
 */
package com.quasavio.ee.location

import android.annotation.SuppressLint
import android.location.Location
import android.os.Looper
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.Priority
import com.google.android.gms.location.SettingsClient
import com.quasavio.ee.App
import com.quasavio.ee.core_ui.util.toLocation
import com.quasavio.ee.event.NotificationCenter
import com.quasavio.ee.shared.core.location.LocationService
import com.quasavio.ee.util.log.L
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class LocationServiceImpl : LocationService() {
    /**
     * Most recent accepted fix, written only by setLastLocation and read by fetchLastLocation and
     * isBetterByAccuracy.
     */
    private var lastGmsLocation: android.location.Location? = null
    /**
     * The two flags keep init from running twice: initializing blocks re-entry until
     * requestLocationUpdates sets both, which happens right after the request is sent, not when it
     * succeeds.
     */
    private var initialized = false
    private var initializing = false

    override fun init() {
        L.d(TAG, "init[initialized:$initialized][initializing:$initializing]")
        if (initialized || initializing) return
        initializing = true

        requestGPSHighAccuracy()
        requestLocationUpdates()
    }

    /**
     * Suspends until the provider's last-location task completes. A successful non-null result
     * goes through the setLastLocation filter, and the cached fix is returned, so a rejected
     * result yields the earlier fix or null.
     */
    override suspend fun fetchLastLocation(): com.quasavio.ee.shared.core.location.Location? = suspendCancellableCoroutine { cont ->
        L.d(TAG, "getLastLocationAsync")
        LocationServices.getFusedLocationProviderClient(App.instance)
            .lastLocation
            .addOnCompleteListener {
                L.d(TAG, "getLastLocationAsync.onComplete[success:${it.isSuccessful}]")
                (if (it.isSuccessful) it.result else null)?.let { location -> setLastLocation(location) }

                cont.resume(lastGmsLocation?.toLocation())
            }
    }

    private fun requestGPSHighAccuracy() {
        L.d(TAG, "requestGPSHighAccuracy")
        val locationRequest: LocationRequest = createLocationRequest()

        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
            .setAlwaysShow(true)

        val client: SettingsClient = LocationServices.getSettingsClient(App.instance)

        val task = client.checkLocationSettings(builder.build())
        task.addOnCompleteListener { t ->
            try {
                t.getResult(ApiException::class.java)
                L.d(TAG, "requestGPSHighAccuracy: onSuccess")
            } catch (exception: ApiException) {
                // Only a resolvable failure is forwarded, carrying the exception so a subscriber
                // can start the resolution; an unavailable settings change is just logged and
                // other codes are ignored.
                when (exception.statusCode) {
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        L.d(TAG, "requestGPSHighAccuracy: onResolutionRequired")
                        NotificationCenter.get()
                            .postNotification(NotificationCenter.locationResolutionRequired, exception)
                    }
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE ->
                        L.d(TAG, "requestGPSHighAccuracy: onSettingsChangeUnavailable")
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun requestLocationUpdates() {
        L.d(TAG, "requestLocationUpdates")
        // Seeds the cache before the first update arrives, accepting only fixes with accuracy
        // under 1000 m.
        requestLastKnownLocation(false)

        LocationServices.getFusedLocationProviderClient(App.instance)
            .requestLocationUpdates(createLocationRequest(), locationCallback, Looper.getMainLooper())
            .addOnFailureListener {
                L.printStackTrace(TAG, it)
                // If updates cannot be registered, the last known fix is taken regardless of
                // accuracy, though setLastLocation still filters it.
                requestLastKnownLocation(true)
            }
        initialized = true
        initializing = false
    }

    @SuppressLint("MissingPermission")
    private fun requestLastKnownLocation(forceSetLastLocation: Boolean) {
        L.d(TAG, "requestLastKnownLocation[forceSetLastLocation:$forceSetLastLocation]")

        LocationServices.getFusedLocationProviderClient(App.instance)
            .lastLocation
            .apply {
                addOnSuccessListener {
                    if (it == null) return@addOnSuccessListener
                    if (forceSetLastLocation || it.accuracy < 1000f) {
                        L.d(TAG, "requestLastKnownLocation.onSuccess[accuracy:${it.accuracy}]")
                        setLastLocation(it)
                    }
                }
            }
    }

    /**
     * High-accuracy request with a 5000 ms interval, shared by the settings check and the update
     * subscription.
     */
    private fun createLocationRequest(): LocationRequest =
        LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5000L).build()

    /**
     * True when the fix is under 100 m, there is no previous fix, or it beats the previous one;
     * with a previous accuracy of 50 m, a 150 m fix fails and an 80 m fix passes.
     */
    private fun isBetterByAccuracy(loc: android.location.Location): Boolean {
        return loc.accuracy < ACCURACY_MAX ||
            lastGmsLocation == null || loc.accuracy < lastGmsLocation!!.accuracy
    }

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            setLastLocation(result.lastLocation)
        }
    }

    fun setLastLocation(loc: android.location.Location?) {
        if (loc == null) {
            L.d(TAG, "setLastLocation: locations are the same")
            return
        }

        val last = lastGmsLocation
        // Rejects a fix that moved 1 m or less, or that is not better by accuracy; the negated
        // comparison also rejects a NaN distance.
        if (last != null && (!(last.distanceTo(loc) > 1f) || !isBetterByAccuracy(loc))) {
            L.d(TAG, "setLastLocation: locations are the same")
            return
        }

        L.d(TAG, "setLastLocation[lastLocation:$lastGmsLocation][newLocation:$loc]")
        lastGmsLocation = loc
        // Publishes to the base class as the shared Location type, while the notification carries
        // the raw platform Location.
        updateLastLocation(loc.toLocation())
        NotificationCenter.get().postNotification(NotificationCenter.locationChanged, loc)
    }

    companion object {
        private const val TAG = "LocationService"
        const val ACCURACY_MAX = 100f
    }
}
