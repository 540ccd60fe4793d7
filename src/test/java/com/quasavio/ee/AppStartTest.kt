package com.quasavio.ee

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.quasavio.ee.host.Backend
import com.quasavio.ee.host.Screen
import com.quasavio.ee.presentation.activity.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherWithoutStoredSessionReachesSignUp() {
        Backend.start()
        val app = ApplicationProvider.getApplicationContext<Application>()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Not closed: the final destroy of MainActivity ends the process (App.dispose).
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        assertTrue(Screen { controller.get() }.waitFor("Rides at your fingertips"))
    }
}
