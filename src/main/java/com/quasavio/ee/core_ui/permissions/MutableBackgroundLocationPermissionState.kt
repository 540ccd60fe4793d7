/*
 * Holds a background location permission status as Compose state and requests the permission
 * either through an activity result launcher or by opening the app details settings. The status is
 * read once at construction, can be replaced with setStatus, and is re-read by
 * refreshPermissionStatus, whose flag tells whether the read follows a permission result. Until
 * launcher is assigned, requestPermission launches nothing.
 */
package com.quasavio.ee.core_ui.permissions

import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.quasavio.ee.core_ui.util.hasPermission
import com.quasavio.ee.core_ui.util.openAppDetailsSettings
import com.quasavio.ee.core_ui.util.shouldShowRationaleFor

class MutableBackgroundLocationPermissionState(
    private val activity: Activity,
    private val context: Context
): BackgroundLocationPermissionState {

    override val status: PermissionStatus
        get() = _status

    fun setStatus(status: PermissionStatus) {
        _status = status
    }

    /**
     * Backed by Compose state, so composables that read status recompose when it changes.
     */
    private var _status: PermissionStatus by mutableStateOf(
        getPermissionStatus().let {
            // On API 29 and below a permanently denied status starts out as not determined
            if (it.isPermanentlyDenied() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                PermissionStatus.NotDetermined
            } else {
                it
            }
        }
    )

    internal var launcher: ActivityResultLauncher<Array<String>>? = null

    override fun requestPermission() {
        // A Denied status without rationale counts as permanently denied, so the settings screen
        // opens instead of a request.
        if(status.isPermanentlyDenied()) {
            context.openAppDetailsSettings()
            return
        }
        launcher?.launch(permissions.toTypedArray())
    }

    internal fun refreshPermissionStatus(onPermissionResult: Boolean) {
        // Outside of a permission result, a not determined status is kept
        // when the freshly read status is permanently denied
        val previousStatus = status
        val newStatus = getPermissionStatus()
        // Example: previous NotDetermined and a fresh read of Denied(false) stays NotDetermined
        // when onPermissionResult is false, but becomes Denied(false) when it is true.
        _status = if(!onPermissionResult && newStatus.isPermanentlyDenied() && previousStatus.isNotDetermined()) {
            previousStatus
        } else {
            newStatus
        }
    }

    private fun getPermissionStatus(): PermissionStatus {
        // With three entries, only the last two decide Granted; otherwise only the last entry
        // does.
        if(permissions.size == 3) {
            val isForegroundGranted =
                permissions.takeLast(2).all { context.hasPermission(it) }
            if(isForegroundGranted) {
                return PermissionStatus.Granted
            }
        } else {
            val isLocationGranted = context.hasPermission(permissions.last())
            if(isLocationGranted) {
                return PermissionStatus.Granted
            }
        }
        // On API 31 and above the second entry decides the rationale, on API 30 it is always
        // false, and below that the last entry or any entry is checked.
        val shouldShowRationale = if(Build.VERSION.SDK_INT >= 31) {
            activity.shouldShowRationaleFor(permissions.take(2).last())
        } else if(Build.VERSION.SDK_INT >= 30) {
            false
        } else {
            if(permissions.size == 3) activity.shouldShowRationaleFor(permissions.last())
            else permissions.any { activity.shouldShowRationaleFor(it) }
        }
        return PermissionStatus.Denied(shouldShowRationale)
    }
}
