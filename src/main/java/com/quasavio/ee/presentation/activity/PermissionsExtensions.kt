/*
 * Extension functions on MainActivity that request fine and coarse location together and turn the
 * system's answer into an app-wide event. Both use locationPermissionsRequest as the request code,
 * so results from other requests are ignored.
 */
package com.quasavio.ee.presentation.activity

import android.Manifest
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat

import com.quasavio.ee.event.Events
import com.quasavio.ee.event.PermissionGranted
import com.quasavio.ee.shouldShowRequestLocationPermissionRationale

fun MainActivity.requestLocationPermissions() {
    // The request is made only when this check returns true. When it returns false, nothing is
    // asked and no result callback follows.
    if (shouldShowRequestLocationPermissionRationale()) {
        ActivityCompat.requestPermissions(
            /* activity = */ this,
            /* permissions = */ arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
            ),
            /* requestCode = */ locationPermissionsRequest,
        )
    }
}

fun MainActivity.handleRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray,
) {
    // An empty grantResults array is ignored. Only index 0 is checked, which matches the first
    // permission requested (fine location), so granting coarse alone broadcasts nothing.
    if (requestCode == locationPermissionsRequest && grantResults.isNotEmpty()) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Events.broadcast(PermissionGranted(0))
        }
    }
}
