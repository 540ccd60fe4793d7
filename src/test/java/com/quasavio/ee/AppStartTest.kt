package com.quasavio.ee

import com.quasavio.ee.host.Session
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherWithoutStoredSessionReachesSignUp() {
        // Not closed: the final destroy of MainActivity ends the process (App.dispose).
        val (_, screen) = Session.launch()
        assertTrue(screen.waitFor("Rides at your fingertips"))
    }
}
