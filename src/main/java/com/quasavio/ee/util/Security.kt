/*
 * Asks Google Play services to update the platform security provider in the background and only
 * logs the result. The call returns at once, and the listener reports success or failure later.
 */
package com.quasavio.ee.util

import android.content.Context
import android.content.Intent
import com.google.android.gms.security.ProviderInstaller
import com.quasavio.ee.util.log.L

object Security {
    private val TAG: String = "Security"

    fun upgradeProviderIfNeeded(context: Context) {
        L.d(TAG, "upgradeProviderIfNeeded")
        ProviderInstaller.installIfNeededAsync(
            context,
            object : ProviderInstaller.ProviderInstallListener {
                override fun onProviderInstalled() {
                    L.d(TAG, "onProviderInstalled")
                }

                // The error code and the intent are not used.
                override fun onProviderInstallFailed(i: Int, intent: Intent?) {
                    L.d(TAG, "onProviderInstallFailed")
                }
            },
        )
    }
}
