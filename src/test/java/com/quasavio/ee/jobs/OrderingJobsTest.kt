package com.quasavio.ee.jobs

import com.quasavio.ee.host.Screen
import com.quasavio.ee.host.Session
import com.quasavio.ee.host.Session.expect
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner

/** Home and ride ordering (jobs.md 3.2), from the launcher, at Viru väljak in Tallinn. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class OrderingJobsTest {

    /** J16: the car-sharing button opens car sharing. */
    @Test
    fun carSharingButton() {
        val screen = homeAt(VIRU_VALJAK, "Viru väljak")
        assertTrue(screen.tapSoon("Cars")) // once the map has come to rest
        expect(screen, "Start date")
    }

    /** J17: Delivery shows the onboarding and the delivery terms; once agreed to, the overlay closes on the route to deliver to (back returns to the landing, where a route is a ride's again); a delivery there is priced and taken by a driver (J12). */
    @Test
    fun deliveryOnboardingAndAgreement() {
        val screen = homeAt(VIRU_VALJAK, "Viru väljak")
        assertTrue(screen.tapSoon("Delivery"))
        expect(screen, "Send parcels across town.") // the onboarding's intro rows
        expect(screen, "Continue")
        assertTrue(screen.tap("Continue"))
        expect(screen, "Delivery terms")
        assertTrue(screen.tap("I agree to the terms")) // Accept is enabled only with the box ticked
        assertTrue(screen.tapSoon("Accept"))
        expect(screen, "Deliver to")
        assertTrue(!screen.texts().contains("Delivery terms"))
        screen.back()
        expect(screen, "Schedule for later")
        screen.settle(500)
        assertTrue(screen.tap("Pickup address"))
        expect(screen, "Where to?")
        screen.back()
        expect(screen, "Schedule for later")
        assertTrue(screen.tapSoon("Delivery")) // the terms are accepted now
        expect(screen, "Deliver to")
        assertTrue(screen.tapField(1) && screen.type("Telliskivi"))
        expect(screen, "Põhja-Tallinn")
        assertTrue(screen.tap("Põhja-Tallinn"))
        expect(screen, "Offer your own price for the delivery.") // a delivery category, priced
        assertTrue(screen.tapSoon("Offer price"))
        expect(screen, "Your delivery")
        expect(screen, "City Taxi", 30000) // a driver's offer
        assertTrue(screen.tap("Apply"))
        expect(screen, "Share", 30000) // the trip screen
    }

    /** J9: the destination found by search among the stand-in's streets; the route leads to the categories. */
    @Test
    fun destinationBySearch() {
        val screen = homeAt(VIRU_VALJAK, "Viru väljak") // the pickup, reverse geocoded from the device's location
        route(screen, "Narva", "Narva mnt")
        expect(screen, "Confirm Economy")
        expect(screen, "Narva mnt")
    }

    /** J9: one back from the categories returns to the address step, the landing. */
    @Test
    fun backFromTheCategories() {
        val screen = homeAt(VIRU_VALJAK, "Viru väljak")
        route(screen, "Narva", "Narva mnt")
        expect(screen, "Confirm Economy")
        screen.back()
        expect(screen, "Schedule for later")
        assertTrue(!screen.texts().contains("Confirm Economy"))
    }

    /** J9: the destination's marker on the categories opens the route, the token badge off its rows; back returns to the categories, back again to the landing. */
    @Test
    fun routeFromTheCategoriesAndBack() {
        val screen = homeAt(VIRU_VALJAK, "Viru väljak")
        expect(screen, "Collect tokens with every ride")
        route(screen, "Narva", "Narva mnt")
        expect(screen, "Confirm Economy")
        assertTrue(screen.tap("Narva mnt")) // the destination's marker
        expect(screen, "Set location on map")
        assertTrue(!screen.texts().contains("Collect tokens with every ride"))
        screen.back()
        expect(screen, "Confirm Economy")
        screen.back()
        expect(screen, "Schedule for later")
    }

    /** J9 on the map: "Set location on map", the map dragged under the pin; the point it comes to rest at is reverse geocoded. */
    @Test
    fun destinationOnTheMap() {
        val screen = homeAt(VIRU_VALJAK, "Viru väljak")
        assertTrue(screen.tap("Pickup address"))
        expect(screen, "Where to?")
        assertTrue(screen.tapField(1) && screen.tap("Set location on map"))
        expect(screen, "Set location")
        screen.settle(2000) // the map comes to rest on the pickup
        repeat(2) { screen.drag(30, 450, 380, 450) } // the map moves east: the pin some 570 m west, at the town hall square
        expect(screen, "Raekoja plats")
    }

    /** J10 and J13: categories with prices; the contract payment method chosen asks for a ride reason, which sends the request. */
    @Test
    fun rideReasonForContract() {
        val screen = homeAt(VIRU_VALJAK, "Viru väljak", "mari@acme.example")
        route(screen, "Narva", "Narva mnt")
        expect(screen, "Confirm Economy")
        expect(screen, "10.0 €") // Premium
        assertTrue(screen.tap("Cash"))
        expect(screen, "ACME business")
        assertTrue(screen.tap("ACME business"))
        screen.settle(1500) // the sheet closes; the payment button shows the contract
        assertTrue(screen.tap("Confirm Economy"))
        expect(screen, "Client meeting")
        assertTrue(screen.tap("Client meeting"))
        assertTrue(screen.tapSoon("Send"))
        val end = System.currentTimeMillis() + 15000
        while (screen.texts().contains("Confirm Economy") && System.currentTimeMillis() < end) screen.settle(300)
        assertTrue(!screen.texts().contains("Confirm Economy")) // the request is out, the categories step is left
    }

    /** J11: the request shows the auto-search asking a driver; Cancel takes it back to the categories. */
    @Test
    fun requestAndCancelTheSearch() {
        val screen = homeAt(VIRU_VALJAK, "Viru väljak")
        route(screen, "Narva", "Narva mnt")
        standIn("/admin/settings", """{"STEP_SECONDS": 60}""") // the driver asked takes his time
        try {
            assertTrue(screen.tapSoon("Confirm Economy"))
            expect(screen, "Requesting a car")
            assertTrue(screen.tap("Cancel"))
            expect(screen, "Confirm Economy")
            assertTrue(java.io.File("target/backend.log").readText().contains(Regex("POST /api/v3/tasks/\\d+/cancel -> 200")))
        } finally {
            standIn("/admin/settings", """{"STEP_SECONDS": 5}""")
        }
    }

    private companion object {
        val VIRU_VALJAK = 59.4370 to 24.7536
    }
}

/** Has the backend stand-in do [path] (its /admin routes) with [body]. */
internal fun standIn(path: String, body: String = "{}") {
    val url = java.net.URI(System.getProperty("REST_API_URL", "http://127.0.0.1:8080") + path).toURL()
    (url.openConnection() as java.net.HttpURLConnection).run {
        requestMethod = "POST"
        doOutput = true
        setRequestProperty("Content-Type", "application/json")
        outputStream.use { it.write(body.toByteArray()) }
        check(responseCode == 200) { "$path -> $responseCode" }
    }
}

/** Opens the route editor at the destination, searches [query] and picks [suggestion]. */
internal fun route(screen: Screen, query: String, suggestion: String) {
    assertTrue(screen.tap("Pickup address")) // the box under the pickup opens the route at its destination
    expect(screen, "Where to?")
    assertTrue(screen.tapField(1) && screen.type(query))
    expect(screen, suggestion)
    assertTrue(screen.tap(suggestion))
}

/** Home for a new user ([email]) with the device at [at]; waits for the [pickup] geocoded there. */
internal fun homeAt(at: Pair<Double, Double>, pickup: String, email: String = "mari@example.com"): Screen {
    val screen = Session.homeAt(at.first, at.second, email)
    expect(screen, pickup)
    return screen
}
