package com.quasavio.ee.jobs

import android.app.Activity
import android.app.Application
import android.provider.Settings
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.quasavio.ee.host.Screen
import com.quasavio.ee.host.Session.expect
import com.quasavio.ee.host.viewTree
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Own-price ("need") rides and the comment for the driver (jobs.md 3.2), at Viru väljak in Tallinn. */
@RunWith(RobolectricTestRunner::class)
class OrderingDealJobsTest {

    /** J12: the price raised with +, Confirm waits for offers; Cancel goes back; a driver's offer accepted opens the trip. */
    @Test
    fun ownPriceAndDriverOffers() {
        val screen = dealCategory()
        assertTrue(tapClickable(screen, "Offer price", after = true) && tapClickable(screen, "Offer price", after = true))
        expect(screen, "Offer price 5€") // 4 € for the route, two steps of 0.5 €
        val searches = served("POST /api/v2/drivers/search")
        assertTrue(waitUntil(40000, screen) { served("POST /api/v2/drivers/search") >= searches + 2 }) // two refreshes of the categories
        expect(screen, "Offer price 5€") // the price stays the person's
        assertTrue(screen.tap("Offer price 5€"))
        expect(screen, "Waiting for offers")
        assertTrue(screen.texts().contains("5€")) // the need's price
        assertTrue(screen.texts().none { it == "Set location on map" || it == "Pickup address" }) // no address panel behind the offers
        assertTrue(screen.tapSoon("Cancel"))
        expect(screen, "Offer price")
        assertTrue(Regex("DELETE /api/v4/tasks/\\d+/draft -> 200").containsMatchIn(log()))
        assertTrue(screen.tapSoon("Offer price"))
        expect(screen, "Waiting for offers")
        expect(screen, "City Taxi", 30000) // a stand-in driver answers the need
        assertTrue(screen.tap("Apply")) // the offer's accept button
        expect(screen, "Share", 30000) // the trip screen
        assertTrue(Regex("POST /api/v4/needs/offer/\\d+/accept -> 200").containsMatchIn(log()))
    }

    /** J14: the comment entered shows on the widget and goes out with the ride request. */
    @Test
    fun commentForTheDriver() {
        val screen = dealCategory()
        assertTrue(screen.tap("Comment for driver"))
        expect(screen, "The driver will see your comment")
        assertTrue(screen.type("Entrance from the yard"))
        screen.settle(500)
        assertTrue(tapClickable(screen, "Comment for driver")) // the overlay's button (its title says the same)
        expect(screen, "Entrance from the yard")
        assertTrue(!screen.texts().contains("The driver will see your comment"))
        assertTrue(screen.tapSoon("Offer price"))
        expect(screen, "Waiting for offers")
        assertTrue(log().contains("comment \"Entrance from the yard\""))
    }

    private fun dealCategory(): Screen {
        Settings.Global.putFloat(ApplicationProvider.getApplicationContext<Application>().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        val screen = homeAt(59.4370 to 24.7536, "Viru väljak")
        route(screen, "Narva", "Narva mnt")
        expect(screen, "Name your price")
        assertTrue(screen.tap("Name your price"))
        expect(screen, "Offer a price")
        expect(screen, "Offer price 4€")
        screen.settle(3000) // the categories reload once for the new selection
        return screen
    }

    private fun log() = File("target/backend.log").readText()

    /** Taps the clickable element around [text], or with [after] the next clickable one (the price's + beside the request button). */
    private fun tapClickable(screen: Screen, text: String, after: Boolean = false): Boolean {
        val activity = Screen::class.java.getDeclaredField("activity").apply { isAccessible = true }.get(screen).let {
            @Suppress("UNCHECKED_CAST") (it as () -> Activity)()
        }
        fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }
        fun SemanticsNode.shows() = (config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
            ?: config.getOrNull(SemanticsProperties.EditableText)?.text)?.startsWith(text) == true
        val all = viewTree(activity.window.decorView).filter { it.isShown }.filterIsInstance<ViewRootForTest>()
            .map { nodes(it.semanticsOwner.unmergedRootSemanticsNode) }.lastOrNull { ns -> ns.any { it.shows() } } ?: return false
        fun SemanticsNode.clickable() = config.getOrNull(SemanticsActions.OnClick) != null
        val target = if (after) all.drop(all.indexOfFirst { it.shows() } + 1).firstOrNull { it.clickable() }
        else all.firstOrNull { n -> n.clickable() && nodes(n).any { it.shows() } }
        return target?.config?.getOrNull(SemanticsActions.OnClick)?.action?.invoke() ?: false
    }
}
