package com.quasavio.ee.jobs

import com.quasavio.ee.host.Session.expect
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How a ride request ends other than with a driver (jobs.md §3.2 J11), each ordered from Home. */
@RunWith(RobolectricTestRunner::class)
class OrderingBranchesTest {

    /** 25 km south no driver is within the auto-search's reach: the search times out with "no cars". */
    @Test
    fun noCarsNearby() {
        val screen = homeAt(59.2124 to 24.7536, "Ehitajate tee")
        route(screen, "Narva", "Narva mnt")
        assertTrue(screen.tapSoon("Confirm Economy"))
        expect(screen, "Searching for a car")
        expect(screen, "No cars available right now", 30000)
        expect(screen, "Confirm Economy")
    }

    /** 12 km east the drivers asked decline (request_rejected_v2): back to searching, then the search times out. */
    @Test
    fun driversDeclineThenTheSearchTimesOut() {
        val screen = homeAt(59.4370 to 24.9655, "Teletorn")
        route(screen, "Narva", "Narva mnt")
        assertTrue(screen.tapSoon("Confirm Economy"))
        expect(screen, "Requesting a car")
        expect(screen, "Searching for a car", 30000)
        expect(screen, "No cars available right now", 30000)
        expect(screen, "Confirm Economy")
    }

    /** The driver who took the ride cancels it (task_canceled): the trip screen gives way to the categories. */
    @Test
    fun driverCancelsTheTrip() {
        val screen = homeAt(VIRU_VALJAK, "Viru väljak")
        route(screen, "Narva", "Narva mnt")
        assertTrue(screen.tapSoon("Confirm Economy"))
        expect(screen, "Add driver to favourites", 30000) // the trip screen
        val trip = Regex("trip (\\d+): Economy").findAll(log()).last().groupValues[1]
        standIn("/admin/trips/$trip/driver-cancel")
        expect(screen, "Confirm Economy")
    }

    /** A stale fixed price (400, code 10001) shows no error: the categories are priced again. */
    @Test
    fun stalePriceIsPricedAgain() {
        val screen = homeAt(VIRU_VALJAK, "Viru väljak")
        route(screen, "Narva", "Narva mnt")
        expect(screen, "Confirm Economy")
        standIn("/admin/settings", """{"FIXPRICE_TTL_SECONDS": 0}""")
        try {
            screen.settle(1000)
            val priced = log().length
            assertTrue(screen.tapSoon("Confirm Economy"))
            screen.settle(3000)
            val after = log().substring(priced)
            assertTrue(after.contains("POST /api/v3/tasks -> 400") && after.substringAfter("POST /api/v3/tasks -> 400").contains("POST /api/v2/drivers/search -> 200"))
            assertTrue(screen.texts().none { it.contains("fixed price") })
            expect(screen, "Confirm Economy")
        } finally {
            standIn("/admin/settings", """{"FIXPRICE_TTL_SECONDS": 600}""")
        }
    }

    private fun log() = File("target/backend.log").readText()

    private companion object {
        val VIRU_VALJAK = 59.4370 to 24.7536
    }
}
