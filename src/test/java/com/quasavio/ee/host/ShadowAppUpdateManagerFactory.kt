package com.quasavio.ee.host

import android.app.Application
import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Host stand-in: the device here has the Play Store. Robolectric has none, so the app's update
 * manager is Play Core's own fake, one per test (per application), reached by tests through
 * [store]. Unset, it answers "no update". Registered in robolectric.properties.
 */
@Implements(AppUpdateManagerFactory::class)
class ShadowAppUpdateManagerFactory {
    companion object {
        private var fake: Pair<Application, FakeAppUpdateManager>? = null

        /** The Play Store's answer to the app's update calls; tests set and drive its update. */
        val store: FakeAppUpdateManager
            get() = RuntimeEnvironment.getApplication().let { app -> // each test has its own application
                fake?.takeIf { it.first === app }?.second ?: FakeAppUpdateManager(app).also { fake = app to it }
            }

        @JvmStatic
        @Implementation
        fun create(context: Context): AppUpdateManager = store
    }
}
