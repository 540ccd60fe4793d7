/*
 * Robolectric test that BgLocationService.permissionGranted is true only when both a foreground
 * location permission and background location are granted. Each permission is granted or denied
 * through the application's shadow, one step at a time.
 */
package com.quasavio.ee.core_ui.location

import android.Manifest
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BgLocationServiceTest {

    @Test
    fun sharingNeedsForegroundAndBackgroundLocationPermission() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val shadow = shadowOf(app)

        assertFalse(BgLocationService.permissionGranted(app))
        shadow.grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        assertFalse(BgLocationService.permissionGranted(app))
        // Background is denied again so that coarse is checked alone, before both are granted
        // together.
        shadow.denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        shadow.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        assertFalse(BgLocationService.permissionGranted(app))
        shadow.grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        assertTrue(BgLocationService.permissionGranted(app))
    }
}
