package com.quasavio.ee.jobs

import com.quasavio.ee.host.Session.expect
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Scheduled rides (jobs.md 3.2 J15), from the launcher, at Viru väljak in Tallinn. */
@RunWith(RobolectricTestRunner::class)
class ScheduledJobsTest {
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /** J15: "Schedule for later" → tomorrow → route → the category and price → the time edited to today → Confirm booking → the list; cancel → gone. */
    @Test
    fun bookListAndCancel() {
        // today is bookable only up to 45 minutes before midnight: late in the day the device is where it is midday
        if (LocalTime.now().hour >= 22) TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((12 - LocalTime.now(ZoneOffset.UTC).hour).coerceIn(-12, 14))))
        val screen = homeAt(59.4370 to 24.7536, "Viru väljak")
        assertTrue(screen.tapSoon("Schedule for later"))
        expect(screen, "Pickup time")
        assertTrue(screen.tap("Today") || screen.tap("Tomorrow"))
        assertTrue(screen.tapSoon(day(1)))
        assertTrue(screen.tap("OK"))
        expect(screen, "Tomorrow")
        assertTrue(screen.tap("Set time"))
        route(screen, "Narva", "Narva mnt")
        expect(screen, "Confirm booking")
        expect(screen, "4.0€") // Economy, priced for tomorrow
        assertTrue(screen.texts().none { it == "Set location on map" || it == "Pickup address" }) // no address panel behind the booking
        assertTrue(screen.tap("Tomorrow at")) // edit the time: today instead
        expect(screen, "Save")
        assertTrue(screen.tap("Tomorrow"))
        assertTrue(screen.tapSoon(day(0)) && screen.tap("OK"))
        screen.settle(2000) // the picker closes and the screen shows the day picked
        assertTrue(screen.texts().contains("Today") && screen.tap("Save"))
        expect(screen, "Today at")
        assertTrue(screen.tapSoon("Confirm booking"))
        expect(screen, "Scheduled rides")
        expect(screen, "Narva mnt")
        assertTrue(screen.texts().containsAll(listOf("Today", "Narva mnt", "1"))) // the ride, and the home widget's badge
        assertTrue(screen.tap("Cancel"))
        expect(screen, "Cancel scheduled ride?")
        assertTrue(screen.tap("Cancel ride"))
        val end = System.currentTimeMillis() + 15000
        while (screen.texts().contains("Narva mnt") && System.currentTimeMillis() < end) screen.settle(300)
        assertTrue(!screen.texts().contains("Narva mnt"))
    }

    /** The date picker's label of the day [plus] days from today. */
    private fun day(plus: Long) = LocalDate.now().plusDays(plus).format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US))
}
