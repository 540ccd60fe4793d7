package com.quasavio.ee.host

import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import com.quasavio.ee.presentation.activity.MainActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * A person's way into the app: the launcher activity, sign-up with a new phone number, the PIN the
 * backend stand-in logged, the profile, and on to Home. Each step's screen is checked on the way.
 */
object Session {
    private var numbers = (System.nanoTime() / 1000 % 9000).toInt()

    /** A valid US number the stand-in has not seen in this run (the counter starts anew in each Robolectric sandbox). */
    fun newPhone(): String {
        val seen = Backend.pins().map { it.removePrefix("PIN for +1").substringBefore(":") }.toSet()
        return generateSequence { "201555" + (1000 + numbers++ % 9000) }.first { it !in seen }
    }

    /** The controller of the MainActivity launched last (to hand it intents); never finish it. */
    var last: ActivityController<MainActivity>? = null

    /** Launches MainActivity from the launcher intent; never finished (its final destroy ends the process). */
    fun launch(): Pair<ActivityController<MainActivity>, Screen> {
        Backend.start()
        // Frames come only as Screen.settle moves the clock: unpaused, each frame asked for moves the
        // clock on, so an endless animation (the auto-search's, a route's sweep) never lets idle() end.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        val app = ApplicationProvider.getApplicationContext<Application>()
        val controller = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        last = controller
        return controller to Screen { controller.get() }
    }

    /** From the welcome screen to the PIN screen with [phone] (a US number). */
    fun signUp(screen: Screen, phone: String) {
        expect(screen, "Rides at your fingertips")
        assertTrue(screen.tapField())
        expect(screen, "We will send you a code by SMS.")
        assertTrue(screen.type(phone))
        screen.settle(500)
        assertTrue(screen.tap("Proceed"))
        expect(screen, "Enter the code sent to")
    }

    /** A new user with location and notifications allowed, signed up and in, with a profile, on Home. */
    fun home(email: String = "mari@example.com"): Screen {
        grantPermissions()
        val (_, screen) = launch()
        val phone = newPhone()
        signUp(screen, phone)
        assertTrue(screen.type(Backend.pinFor("+1$phone")!!))
        expect(screen, "Welcome")
        assertTrue(screen.tapField(0) && screen.type("Mari Tamm"))
        assertTrue(screen.tapField(1) && screen.type(email))
        screen.settle(500)
        assertTrue(screen.tap("Save"))
        expect(screen, "Accept") // the stand-in's pending terms of use
        assertTrue(screen.tap("Accept"))
        expect(screen, "Stay in touch", 30000) // communication preferences onboarding, over Home
        assertTrue(screen.tap("Reject all"))
        expect(screen, "Ride and earn") // token onboarding
        assertTrue(screen.tap("Next"))
        expect(screen, "Use your tokens")
        assertTrue(screen.tap("Next"))
        expect(screen, "Collect tokens?")
        assertTrue(screen.tap("Later"))
        expect(screen, "All set") // communication preferences saved
        assertTrue(screen.tap("OK")) // closes the preferences screen too
        expect(screen, "Pickup address")
        val end = System.currentTimeMillis() + 15000 // its dialog window goes with the preferences screen's exit
        while (screen.texts().contains("All set") && System.currentTimeMillis() < end) screen.settle(200)
        return screen
    }

    /** A new user on Home (as [home]) with the device at [lat], [lng]: located before the launch and again on Home. */
    fun homeAt(lat: Double, lng: Double, email: String = "mari@example.com"): Screen {
        locate(lat, lng)
        return home(email).also { locate(lat, lng); it.settle(300) }
    }

    /** Gives the device a GPS fix at [lat], [lng]: its last known location, and an update to the app's listeners. */
    fun locate(lat: Double, lng: Double) {
        val lm = ApplicationProvider.getApplicationContext<Application>().getSystemService(LocationManager::class.java)
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    fun grantPermissions() = org.robolectric.Shadows.shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(
        android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
        android.Manifest.permission.POST_NOTIFICATIONS,
    )

    /** Waits for [text], failing with what the screen shows instead and the last socket lines the stand-in logged. */
    fun expect(screen: Screen, text: String, millis: Long = 15000) {
        if (!screen.waitFor(text, millis)) {
            val log = Backend.logText().lines().filter { it.startsWith("socket") }.takeLast(8)
            throw AssertionError("\"$text\" not on the screen: ${screen.texts()} (${runCatching { screen.shot(java.io.File("target/failed-screen.png")) }.getOrNull()}); stand-in: $log")
        }
    }
}
