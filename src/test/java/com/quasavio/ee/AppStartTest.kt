/*
 * Robolectric tests of app start through Session.launch, whose pair gives a screen that waitFor
 * polls for a visible text. One checks that a launch with nothing stored reaches sign-up. The
 * other adds a second MainActivity on the launcher intent and checks that it alone finishes.
 */
package com.quasavio.ee

import com.quasavio.ee.host.Session
import com.quasavio.ee.presentation.activity.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherWithoutStoredSessionReachesSignUp() {
        // Not closed: the final destroy of MainActivity ends the process (App.dispose).
        val (_, screen) = Session.launch()
        assertTrue(screen.waitFor("Rides at your fingertips"))
    }

    @Test
    fun aSecondLauncherTapFinishesOnlyItsOwnInstance() {
        val (_, screen) = Session.launch()
        val app = RuntimeEnvironment.getApplication()
        val second = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
        // Set before create so the new activity is not the task root when MainActivity's create
        // runs.
        shadowOf(second.get()).setIsTaskRoot(false)
        second.create()
        assertTrue(second.get().isFinishing)
        second.destroy()
        assertTrue(screen.waitFor("Rides at your fingertips"))
    }
}
