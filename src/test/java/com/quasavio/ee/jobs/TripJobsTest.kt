package com.quasavio.ee.jobs

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.quasavio.ee.core_ui.location.BgLocationService
import com.quasavio.ee.host.Activities
import com.quasavio.ee.host.Screen
import com.quasavio.ee.host.Session
import com.quasavio.ee.host.Session.expect
import com.quasavio.ee.host.viewTree
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/*
 * The active and the finished trip (jobs.md §3.3), each from a ride ordered on Home, one class per
 * job (the job-tests execution runs each class in a JVM of its own).
 */

/** J21 */
@RunWith(RobolectricTestRunner::class)
class TripJobsTest {
    @Test
    fun followsTheTripFromDriverFoundToFinished() {
        val s = TripFlow.trip()
        expect(s, "min") // the driver's ETA
        expect(s, "Your driver is waiting at the pickup point.", 30000)
        expect(s, "Tallinna Lennujaam", 30000) // on board: heading to the destination
        expect(s, "Ride finished", 40000)
        expect(s, "Pickup address") // Home under it
    }
}

/** J22 */
@RunWith(RobolectricTestRunner::class)
class TripJobsCancelTest {
    @Test
    fun cancelsWithAReasonAndConfirmsTheFee() {
        System.setProperty("backend.stepSeconds", "15") // time to cancel while the driver waits (if this fork starts the stand-in)
        val s = TripFlow.trip()
        expect(s, "Your driver is waiting at the pickup point.", 60000)
        assertTrue(s.tap("Cancel"))
        expect(s, "Waiting time too long")
        assertTrue(s.tap("Waiting time too long"))
        expect(s, "Cancelling now costs")
        val button = viewTree(com.quasavio.ee.host.appWindows().last()).filterIsInstance<android.widget.Button>().first { it.text == "Cancel ride" }
        assertTrue(button.currentTextColor != android.graphics.Color.WHITE) // readable on the dialog's white
        assertTrue(s.tap("Cancel ride"))
        expect(s, "Pickup address", 20000)
        assertTrue(TripFlow.backendLog().contains(Regex("POST /api/v3/tasks/\\d+/cancel -> 200")))
    }
}

/** J23 */
@RunWith(RobolectricTestRunner::class)
class TripJobsDestinationTest {
    @Test
    fun changesTheDestinationDuringTheTrip() {
        val s = TripFlow.trip()
        expect(s, "Destination", 60000) // once a driver takes the ride
        assertTrue(s.tapSoon("€")) // the destination row, by its price
        if (s.waitFor("Change route?", 3000)) assertTrue(s.tap("Change route"))
        s.settle(3000) // the trip's route is fetched first
        assertTrue(s.tapField(1) && s.type("Kumu"))
        expect(s, "Kumu kunstimuuseum")
        assertTrue(s.tap("Kumu kunstimuuseum"))
        expect(s, "The new price is")
        assertTrue(s.tap("OK"))
        s.settle(3000)
        assertTrue(TripFlow.backendLog().contains(Regex("PUT /api/v4/tasks/\\d+/destination -> 200")))
        expect(s, "Kumu kunstimuuseum")
    }
}

/** J29 */
@RunWith(RobolectricTestRunner::class)
class TripJobsPaymentTest {
    @Test
    fun opensThePaymentMethodsInTheTrip() {
        val s = TripFlow.trip()
        expect(s, "Share") // the trip's details and bar are in; Home's footer is gone
        s.settle(2000)
        assertTrue(s.tap("Cash"))
        expect(s, "Add card")
    }
}

/** J24 */
@RunWith(RobolectricTestRunner::class)
class TripJobsDriverTest {
    @Test
    fun callsAndMessagesTheDriver() {
        val s = TripFlow.trip()
        expect(s, "min")
        assertTrue(s.tap("Balti jaam"))
        expect(s, "Message")
        var dial: Intent? = null // the button shows before the trip details (the driver's phone) have come: tapped again
        assertTrue(waitUntil(15000, s) { s.tap("Call") && Activities.started().firstOrNull()?.also { dial = it } != null })
        assertEquals(Intent.ACTION_DIAL, dial?.action)
        assertTrue(dial!!.data.toString().startsWith("tel:"))
        assertTrue(s.tap("Message"))
        s.settle(1000)
        assertTrue(s.type("I'm at the gate"))
        assertTrue(s.tap("OK"))
        s.settle(3000)
        assertTrue(TripFlow.backendLog().contains(Regex("message to the driver of trip \\d+: I'm at the gate")))
    }
}

/** J27 */
@RunWith(RobolectricTestRunner::class)
class TripJobsShareTest {
    @Test
    fun sharesTheTripLink() {
        val s = TripFlow.trip()
        expect(s, "min")
        assertTrue(s.tap("Balti jaam"))
        assertTrue(waitUntil(15000, s) { "Share" in s.texts() }) // the footer's button (the location hint also starts with "Share")
        assertTrue(s.tap("Share"))
        val chooser = Activities.started().first()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("http"))
    }
}

/** J26 */
@RunWith(RobolectricTestRunner::class)
class TripJobsTipsTest {
    @Test
    fun tipsTheDriver() {
        val s = TripFlow.trip()
        expect(s, "Add a tip", 90000)
        assertTrue(s.tap("2 €"))
        s.settle(1000)
        assertTrue(s.tap("Done"))
        s.settle(3000)
        assertTrue(TripFlow.backendLog().contains(Regex("POST /api/v5/tasks/\\d+/tip -> 200")))
    }

    @Test
    fun tipsOnBoardPayingByCard() {
        val s = TripFlow.trip(card = true)
        expect(s, "Say thanks to your driver", 90000) // the tips on board
        standIn("/admin/settings", """{"STEP_SECONDS": 30}""") // the ride goes on while the tip is given
        try {
            val from = TripFlow.backendLog().length
            assertTrue(s.tap("2 €"))
            s.settle(3000)
            assertTrue(TripFlow.backendLog().drop(from).contains(Regex("POST /api/v5/tasks/\\d+/tip -> 200")))
        } finally {
            standIn("/admin/settings", """{"STEP_SECONDS": 5}""")
        }
    }
}

/** J28 */
@RunWith(RobolectricTestRunner::class)
class TripJobsShareLocationTest {
    @Test
    fun sharesTheLocationInTheBackground() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) // "Allow all the time"
        val s = TripFlow.trip()
        expect(s, "Share your location so the driver finds you.")
        assertTrue(TripFlow.tapLast(s, "Share your location so the driver finds you.")) // the location button under it
        s.settle(1000)
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStop(TripFlow.activity) // to the background
        s.settle(2000)
        assertEquals(BgLocationService::class.java.name, shadowOf(app).nextStartedService?.component?.className)
    }
}

/** J25 */
@RunWith(RobolectricTestRunner::class)
class TripJobsFavouriteTest {
    @Test
    fun marksTheDriverFavourite() {
        val s = TripFlow.trip()
        expect(s, "Add driver to favourites", 90000)
        assertTrue(s.tap("Add driver to favourites"))
        s.settle(3000)
        assertTrue(TripFlow.backendLog().contains("POST /api/v2/client/favorite-drivers -> 200"))
    }
}

/** J30 */
@RunWith(RobolectricTestRunner::class)
class TripJobsRateTest {
    @Test
    fun ratesTheFinishedTrip() {
        val s = TripFlow.trip()
        expect(s, "Rate your ride", 90000)
        assertTrue(s.tap("star_4"))
        s.settle(500)
        assertTrue(s.tap("Done"))
        s.settle(3000)
        assertTrue(TripFlow.backendLog().contains(Regex("POST /api/v2/tasks/\\d+/rate -> 200")))
        assertTrue(!s.texts().contains("Rate your ride"))
    }
}

/** J30: a ride closed with Done, without stars, is rated once and doesn't come back on the next Home. */
@RunWith(RobolectricTestRunner::class)
class TripJobsDoneTest {
    @Test
    fun aRideClosedWithDoneStaysClosed() {
        val s = TripFlow.trip()
        expect(s, "Rate your ride", 90000)
        assertTrue(s.tap("Done"))
        s.settle(3000)
        Session.last!!.pause().stop()
        val (_, again) = Session.launch() // the app opened anew: a new Home asks for unrated trips
        expect(again, "Pickup address")
        assertTrue(!waitUntil(8000, again) { again.texts().contains("Rate your ride") })
        assertEquals(1, Regex("POST /api/v2/tasks/\\d+/rate -> 200").findAll(TripFlow.backendLog()).count())
    }
}

private object TripFlow {
    /** Orders an Economy ride from Balti jaam to the airport on Home (with [card] added first, paying by it) and returns on the trip screen. */
    fun trip(card: Boolean = false): Screen {
        // Endless Compose animations (the searching car) would keep the paused looper busy.
        Settings.Global.putFloat(ApplicationProvider.getApplicationContext<Application>().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        // A previous fork's stand-in may hold its socket port a moment longer.
        val rest = java.net.URI(System.getProperty("REST_API_URL", "http://127.0.0.1:8080"))
        val socket = java.net.URI(System.getProperty("SOCKET_API_URL", "http://127.0.0.1:8081"))
        fun answers(uri: java.net.URI) = runCatching { java.net.Socket(uri.host, uri.port).close() }.isSuccess
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end && answers(socket) && !answers(rest)) Thread.sleep(200)
        val s = if (card) Session.homeAt(59.4370, 24.7536) else Session.home() // payments are looked up where the device is
        if (card) { // a Mastercard, authorised without 3-D Secure, becomes the payment method
            assertTrue(s.tapSoon("menu"))
            expect(s, "Payment information")
            s.settle(1000) // the drawer slides in
            assertTrue(s.tap("Payment information"))
            expect(s, "Add card")
            assertTrue(s.tap("Add card"))
            expect(s, "Save")
            listOf("MARI TAMM", "5555555555554444", "1229", "123").forEachIndexed { i, t -> assertTrue(s.tapField(i) && s.type(t)) }
            assertTrue(s.tapSoon("Save"))
            expect(s, "• 4444")
            s.back()
            expect(s, "Pickup address")
        }
        assertTrue(s.tap("Pickup address"))
        expect(s, "Where to?")
        assertTrue(s.tapField(0) && s.type("Balti"))
        expect(s, "Balti jaam")
        assertTrue(s.tap("Balti jaam"))
        expect(s, "Confirm pickup")
        s.settle(3000) // the pin's address is looked up first
        assertTrue(s.tap("Confirm pickup"))
        s.settle(3000) // back on the route, the pickup set
        assertTrue(s.tapField(1) && s.type("Lennujaam"))
        expect(s, "Tallinna Lennujaam")
        assertTrue(s.tap("Tallinna Lennujaam"))
        expect(s, "Confirm Economy")
        s.settle(2000) // the map moves to the route and the categories reload for it
        assertTrue(s.tap("Confirm Economy"))
        return s
    }

    fun backendLog() = File("target/backend.log").readText()

    /** Taps the last clickable element of the Compose view that shows [text]. */
    fun tapLast(s: Screen, text: String): Boolean {
        val root = viewTree(activity.window.decorView).filter { it.isShown }.filterIsInstance<ViewRootForTest>()
            .lastOrNull { r -> nodes(r.semanticsOwner.unmergedRootSemanticsNode).any { n -> n.texts().any { it.contains(text) } } } ?: return false
        val node = nodes(root.semanticsOwner.unmergedRootSemanticsNode).lastOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null }
        return node?.config?.getOrNull(SemanticsActions.OnClick)?.action?.invoke() ?: false
    }

    val activity: Activity get() {
        val thread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val records = thread.javaClass.getDeclaredField("mActivities").apply { isAccessible = true }.get(thread) as Map<Any, Any>
        return records.values.map { r -> r.javaClass.getDeclaredField("activity").apply { isAccessible = true }.get(r) as Activity }.first()
    }

    private fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
}
