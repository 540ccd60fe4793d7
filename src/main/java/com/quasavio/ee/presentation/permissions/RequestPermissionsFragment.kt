/*
 * Asks the user for location permissions and then the notification permission, one request at a
 * time, and moves on to the app data loader once nothing is left to ask. onResume starts the chain
 * a single time, and each permission result callback calls requestPermissionsOrContinue again.
 * That method picks the next permission that is neither granted nor already requested, or
 * navigates onward when there is none. The per-permission "requested" flags mean each system
 * dialog is launched at most once per fragment instance, so a denial moves the flow forward
 * instead of asking again.
 */
package com.quasavio.ee.presentation.permissions

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.quasavio.ee.App
import com.quasavio.ee.R
import com.quasavio.ee.isLocationPermissionGranted
import com.quasavio.ee.isPostNotificationsPermissionGranted
import com.quasavio.ee.presentation.BaseFragment
import com.quasavio.ee.util.log.L

class RequestPermissionsFragment: BaseFragment() {
    companion object {
        const val TAG = "RequestPermissionsFragment"

        fun create(): RequestPermissionsFragment {
            return RequestPermissionsFragment()
        }
    }

    private var locationPermissionsRequested = false
    private lateinit var locationPermissionsLauncher: ActivityResultLauncher<Array<String>>
    /**
     * The result maps each requested permission to whether it was granted, and a missing key
     * counts as denied. Either grant is enough to initialize the location service, so a
     * coarse-only grant still calls init().
     */
    private val locationPermissionsCallback = ActivityResultCallback<Map<String, @JvmSuppressWildcards Boolean>> { result ->
        L.d(TAG, "Location permissions result: $result")
        val fineLocationGranted = result.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION, false)
        val coarseLocationGranted = result.getOrDefault(Manifest.permission.ACCESS_COARSE_LOCATION, false)

        if (fineLocationGranted || coarseLocationGranted) {
            App.locationService.init()
        }

        // locationPermissionsRequested is already true at this point, so this call goes on to the
        // notification step or to navigation, even if location was denied.
        requestPermissionsOrContinue()
    }

    private var notificationsPermissionRequested = false
    private lateinit var notificationPermissionLauncher: ActivityResultLauncher<String>
    /**
     * The granted flag is only logged, and the chain continues the same way whether or not the
     * permission was granted.
     */
    private val notificationPermissionCallback = ActivityResultCallback<Boolean> { result ->
        L.d(TAG, "Notification permission result: $result")
        requestPermissionsOrContinue()
    }

    private var permissionsRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both launchers are registered in onCreate because the Activity Result API requires
        // registration before the fragment reaches STARTED, and launch() is first called from
        // onResume.
        locationPermissionsLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), locationPermissionsCallback)

        notificationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), notificationPermissionCallback)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = View(inflater.context)
        root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        root.setBackgroundResource(R.drawable.window_bg)
        return root
    }

    override fun onResume() {
        super.onResume()
        L.d(TAG, "onResume")
        // onResume runs again after each system permission dialog closes. This flag stops a second
        // chain from starting alongside the one the callbacks drive.
        if (permissionsRequested) return
        requestPermissionsOrContinue()
        permissionsRequested = true
    }

    private fun requestPermissionsOrContinue() {
        val isLocationPermissionGranted = requireActivity().isLocationPermissionGranted()
        // Location always comes first. For example, with location denied and not yet requested,
        // only the location dialog opens, and notifications wait for its callback.
        if (!isLocationPermissionGranted && !locationPermissionsRequested) {
            L.info(TAG, "Requesting location permissions")
            val permissions = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            locationPermissionsLauncher.launch(permissions)
            locationPermissionsRequested = true
        } else {
            val isPostNotificationPermissionGranted = requireActivity().isPostNotificationsPermissionGranted()
            if (!isPostNotificationPermissionGranted && !notificationsPermissionRequested) {
                L.info(TAG, "Requesting notification permission")
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                notificationsPermissionRequested = true
            } else {
                // Every permission is either granted or has already been requested.
                L.info(TAG, "All permissions requested")
                navController?.navigateToAppDataLoader()
            }
        }
    }
}
