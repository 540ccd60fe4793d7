package com.quasavio.ee.core_ui.permissions

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.quasavio.ee.core_ui.util.findActivity

/**
 * Location "all the time" with precise location. status is Compose state.
 */
@Stable
interface BackgroundLocationPermissionState {
    val status: PermissionStatus

    /**
     * Shows the system dialog, or opens the app settings when the permission is permanently denied.
     */
    fun requestPermission()
}

/**
 * What MutableBackgroundLocationPermissionState requests and checks: from Android Q the background
 * permission comes as a third entry after coarse and fine; before Q background access comes with
 * the foreground permissions.
 */
internal val permissions: List<String> =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        listOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
        )
    } else {
        listOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
        )
    }

/**
 * The status is read again after each permission result and on every resume, since the user may
 * change it in the system settings meanwhile.
 */
@Composable
fun rememberBackgroundLocationPermissionState(): BackgroundLocationPermissionState {
    val context = LocalContext.current
    val state = remember(context) {
        MutableBackgroundLocationPermissionState(context.findActivity(), context)
    }
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {
        state.refreshPermissionStatus(onPermissionResult = true)
    }
    DisposableEffect(state, launcher) {
        state.launcher = launcher
        onDispose { state.launcher = null }
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(state, lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                state.refreshPermissionStatus(onPermissionResult = false)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    return state
}
