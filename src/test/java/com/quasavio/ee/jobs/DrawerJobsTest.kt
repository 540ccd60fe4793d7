/*
 * Robolectric tests that drive each drawer menu job from a new user's Home screen through the
 * app's own screens. Each test gets a Screen from Session, opens a drawer item with menu, acts by
 * tapping and typing on the Screen, and checks visible texts with expect. Backend effects are
 * checked in target/backend.log, read through backendLog, by searching only the text appended
 * after a length taken before the action. The helpers build longer preconditions: addCard goes
 * through the payment gateway's activity, finishedTrip orders a ride and waits for its end, and
 * tripDetails opens that ride from History. tapSwitch and tapOptionsOf reach unlabelled Compose
 * controls by walking the semantics trees of the shown windows, topmost first, and invoking their
 * OnClick actions directly.
 */
package com.quasavio.ee.jobs

import android.content.Intent
import android.view.View
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.quasavio.ee.host.Activities
import com.quasavio.ee.host.Screen
import com.quasavio.ee.host.Session
import com.quasavio.ee.host.Session.expect
import com.quasavio.ee.host.appWindows
import com.quasavio.ee.host.viewTree
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The drawer menu's jobs (jobs.md §3.4), each from the launcher through a new user's Home. */
@RunWith(RobolectricTestRunner::class)
class DrawerJobsTest {

    @Test
    fun drawerOpensFromHomeMenuButton() {
        val screen = Session.home()
        assertTrue(screen.tap("menu"))
        // Each string must be found by expect on the open drawer: the header name, every menu
        // entry and the version label.
        listOf("Mari Tamm", "History", "Payment information", "Promo codes", "Feedback", "Legal", "v3.43.1").forEach { expect(screen, it) }
    }

    @Test
    fun profileEmailIsSavedAndKept() {
        val screen = Session.home()
        menu(screen, "Mari Tamm")
        expect(screen, "mari@example.com")
        screen.tapField(2) // a View field: its tap has no listener to report
        assertTrue(screen.type("new@example.com"))
        assertTrue(screen.tap("Save"))
        expect(screen, "Changes saved")
        screen.back()
        // Reopening the profile after going back shows that the new email was kept, not only that
        // it was typed into the field.
        menu(screen, "Mari Tamm")
        expect(screen, "new@example.com")
    }

    @Test
    fun logOutReturnsToSignUp() {
        val screen = accountSettings()
        assertTrue(screen.tap("Log out"))
        expect(screen, "Rides at your fingertips", 30000)
    }

    @Test
    fun accountDeletionIsRequestedThenSignsOut() {
        val screen = accountSettings()
        // Only log text written after this length is searched, so sign-up or earlier entries
        // cannot satisfy the assertion below.
        val mark = backendLog().length
        assertTrue(screen.tap("Delete account"))
        expect(screen, "Rides at your fingertips", 30000)
        assertTrue(backendLog().substring(mark).contains("PUT /api/v2/client/request-account-deletion -> 200"))
    }

    @Test
    fun promoCodeAddsTheCampaign() {
        val screen = Session.home()
        menu(screen, "Promo codes")
        expect(screen, "Enter your promo code")
        assertTrue(screen.type("WELCOME10"))
        assertTrue(screen.tap("Apply"))
        // The apply request gets time to finish before going back; reopening Promo codes must then
        // list the campaign as Active.
        screen.settle(3000)
        screen.back()
        menu(screen, "Promo codes")
        expect(screen, "10 € credit for your next rides")
        expect(screen, "Active")
    }

    @Test
    fun supportOpensIntercomMessenger() {
        val screen = Session.home()
        // The result is ignored here; only the list returned after Feedback is tapped is searched
        // for the messenger activity.
        Activities.started()
        menu(screen, "Feedback")
        screen.settle(500)
        assertTrue(Activities.started().any { it.component?.className == "io.intercom.android.sdk.MessengerActivity" })
    }

    @Test
    fun legalOpensTheTermsPage() {
        val screen = Session.home()
        menu(screen, "Legal")
        expect(screen, "https://legal.example/et/terms-and-privacy/")
        // The page is checked twice: its address as shown text, and the last URL that the
        // Robolectric shadow of the WebView loaded.
        assertEquals("https://legal.example/et/terms-and-privacy/", shadowOf(Activities.webView()!!).lastLoadedUrl)
    }

    @Test
    fun addedCardIsSelected() {
        val screen = Session.homeAt(59.4370, 24.7536)
        addCard(screen)
        expect(screen, "• 4242")
        // The caption must come right after the card's label in texts() order. For example, in
        // [..., "• 4242", "Selected payment method", ...] the label's index plus one finds the
        // caption.
        assertEquals("Selected payment method", screen.texts().let { it[it.indexOf("• 4242") + 1] })
    }

    @Test
    fun chosenPaymentMethodIsKept() {
        val screen = Session.homeAt(59.4370, 24.7536)
        addCard(screen)
        expect(screen, "• 4242")
        assertTrue(screen.tap("Cash"))
        screen.settle(2000)
        screen.back()
        menu(screen, "Payment information")
        expect(screen, "Cash")
        // The same order check for Cash, after leaving and reopening Payment information, shows
        // that the choice was kept.
        assertEquals("Selected payment method", screen.texts().let { it[it.indexOf("Cash") + 1] })
    }

    @Test
    fun creditsToggleChangesTheirDescription() {
        val screen = Session.homeAt(59.4370, 24.7536)
        menu(screen, "Promo codes")
        expect(screen, "Enter your promo code")
        // With && the Apply button is not tapped when typing the code fails.
        assertTrue(screen.type("WELCOME10") && screen.tap("Apply"))
        screen.settle(3000)
        screen.back()
        menu(screen, "Payment information")
        expect(screen, "10.00€")
        expect(screen, "Use your credits to pay for rides")
        assertTrue(tapSwitch())
        expect(screen, "Credits cover up to 15% of the ride")
    }

    @Test
    fun cardIsDeletedFromItsDetails() {
        val screen = Session.homeAt(59.4370, 24.7536)
        addCard(screen)
        expect(screen, "• 4242")
        assertTrue(tapOptionsOf("• 4242"))
        expect(screen, "Remove card")
        assertTrue(screen.tap("Remove card"))
        expect(screen, "Cash")
        screen.settle(1000)
        // The settle lets the list redraw, so a card row still shown after Cash appears would fail
        // the test.
        assertFalse(screen.texts().contains("• 4242"))
    }

    /** Error paths: a wrong promo code shows the code's own message; a declined 3-D Secure shows the gateway's. */
    @Test
    fun wrongPromoCodeAndDeclinedCardShowTheirMessages() {
        val screen = Session.homeAt(59.4370, 24.7536)
        menu(screen, "Promo codes")
        expect(screen, "Enter your promo code")
        assertTrue(screen.type("NOPE"))
        assertTrue(screen.tap("Apply"))
        expect(screen, "This promo code is not valid")
        screen.tap("OK")
        screen.back()
        // With confirm = false the gateway page's Decline button is pressed, so the card is
        // refused.
        addCard(screen, confirm = false)
        expect(screen, "3-D Secure authentication declined")
    }

    @Test
    fun historyListsTheFinishedTrip() {
        val screen = finishedTrip()
        menu(screen, "History")
        expect(screen, "Narva mnt")
        expect(screen, "4.0 €")
    }

    @Test
    fun historyDetailsSendReceiptRateFavouriteAndDelete() {
        val screen = tripDetails()
        val mark = backendLog().length
        assertTrue(screen.tap("Send receipt by email"))
        expect(screen, "Receipt sent")
        assertTrue(screen.tap("star_4"))
        assertTrue(screen.tap("Add driver to favourites"))
        expect(screen, "Remove driver from favourites")
        assertTrue(screen.tap("Delete ride"))
        expect(screen, "Delete ride?")
        assertTrue(screen.tap("OK"))
        expect(screen, "No trips yet")
        val calls = backendLog().substring(mark)
        // Each fragment is also the assertion message, so a failure names the backend call that is
        // missing.
        listOf("/send-receipt -> 200", "/rate -> 200", "favorite-drivers", "DELETE /api/v4/client/history/order/")
            .forEach { assertTrue(it, calls.contains(it)) }
    }

    @Test
    fun historyDetailsContactSupportSendsLogs() {
        val screen = tripDetails()
        val mark = backendLog().length
        assertTrue(screen.tap("Contact support"))
        val end = System.currentTimeMillis() + 15000
        // Polls only the new part of the log, settling 300 ms at a time, until the feedback entry
        // appears or 15 seconds pass; the next assert fails if it never came.
        while (!backendLog().substring(mark).contains("app feedback") && System.currentTimeMillis() < end) screen.settle(300)
        assertTrue(backendLog().substring(mark).contains("app feedback from user"))
        // The log goes as it was read, not padded out to the 10 MB tail it is cut to.
        val logBytes = Regex("file (\\d+) bytes, token-feedback").find(backendLog().substring(mark))!!.groupValues[1].toInt()
        // The limit is 10 * 1024 * 1024 = 10485760 bytes.
        assertTrue("$logBytes bytes", logBytes < 10 * 1024 * 1024)
    }

    // ---- helpers ----

    /** Home, then a ride ordered through Home's route editor and categories, driven to its end by the stand-in's driver. */
    private fun finishedTrip(): Screen {
        val screen = Session.homeAt(59.4370, 24.7536)
        screen.settle(1000)
        // the "Where to?" sheet under the map: a View row around a Compose label
        assertTrue(screen.tap("Pickup address"))
        expect(screen, "Route")
        screen.settle(2000)
        // Field 1 on the Route screen takes the destination; the tap and the typing must both
        // succeed.
        assertTrue(screen.tapField(1) && screen.type("Narva mnt"))
        expect(screen, "Kesklinn, Tallinn")
        assertTrue(screen.tap("Kesklinn, Tallinn"))
        expect(screen, "Confirm Economy")
        assertTrue(screen.tap("Confirm"))
        // The longest wait in these tests, covering the whole ride until the driver finishes it.
        expect(screen, "Ride finished", 90000)
        assertTrue(screen.tap("Done"))
        screen.settle(1000)
        return screen
    }

    /** History → the finished trip's details. */
    private fun tripDetails(): Screen {
        val screen = finishedTrip()
        menu(screen, "History")
        expect(screen, "Narva mnt")
        assertTrue(screen.tap("Narva mnt"))
        expect(screen, "Ride details")
        return screen
    }

    /** Taps the first switch shown (a Compose toggle without a label). */
    private fun tapSwitch(): Boolean {
        // Depth first, each node listed before its children.
        fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }
        // Windows are reversed so that the topmost comes first; only shown Compose roots are
        // searched, in their unmerged trees, so a toggle's own node is reached.
        val switch = appWindows().reversed().flatMap { viewTree(it) }.filter { it.isShown }.filterIsInstance<ViewRootForTest>()
            .flatMap { nodes(it.semanticsOwner.unmergedRootSemanticsNode) }
            .firstOrNull { it.config.getOrNull(SemanticsProperties.ToggleableState) != null } ?: return false
        // Invokes the switch's click action; an action that is null or returns false makes this
        // false.
        return switch.config[SemanticsActions.OnClick].action?.invoke() == true
    }

    /** Taps the option icon in the row of [text] (an icon without a description). */
    private fun tapOptionsOf(text: String): Boolean {
        fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }
        // The roots are tried in order; a root without a node whose text is exactly [text] is
        // skipped by return@forEach.
        appWindows().reversed().flatMap { viewTree(it) }.filter { it.isShown }.filterIsInstance<ViewRootForTest>().forEach { root ->
            var row: SemanticsNode? = nodes(root.semanticsOwner.unmergedRootSemanticsNode)
                .firstOrNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString { t -> t.text } == text } ?: return@forEach
            // Climbs to the nearest clickable ancestor, which is taken as the row.
            while (row != null && row.config.getOrNull(SemanticsActions.OnClick) == null) row = row.parent
            // drop(1) skips the row itself, so the first clickable descendant is the icon; if none
            // is found, false is returned without trying later roots.
            val icon = nodes(row ?: return false).drop(1).firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null } ?: return false
            return icon.config[SemanticsActions.OnClick].action?.invoke() == true
        }
        // No shown root had a node with [text].
        return false
    }

    private fun accountSettings(): Screen {
        val screen = Session.home()
        menu(screen, "Mari Tamm")
        // Account settings opens from the profile; Log out showing means the page is ready.
        assertTrue(screen.tap("Account settings"))
        expect(screen, "Log out")
        return screen
    }

    /** Payments → Add card with a Visa test card, through the gateway's 3-D Secure page ([confirm] or decline). */
    private fun addCard(screen: Screen, confirm: Boolean = true) {
        menu(screen, "Payment information")
        expect(screen, "Add card")
        assertTrue(screen.tap("Add card"))
        expect(screen, "Save")
        // Fields 0 to 3 are filled in order; each tap must succeed before its typing is tried.
        assertTrue(screen.tapField(0) && screen.type("MARI TAMM"))
        assertTrue(screen.tapField(1) && screen.type("4242424242424242"))
        assertTrue(screen.tapField(2) && screen.type("1229"))
        assertTrue(screen.tapField(3) && screen.type("123"))
        screen.settle(2000)
        Activities.started()
        assertTrue(screen.tap("Save"))
        var request: Intent? = null
        val end = System.currentTimeMillis() + 20000
        // Polls the started intents every 300 ms, for up to 20 seconds, until the gateway activity
        // appears; request!! then fails the test if it never started.
        while (request == null && System.currentTimeMillis() < end) {
            screen.settle(300)
            request = Activities.started().firstOrNull { it.component?.className?.endsWith("EveryPayPaymentActivity") == true }
        }
        // the gateway's page in EveryPayPaymentActivity: its button pressed, the redirect handed to the activity's WebViewClient
        val pay = Activities.open(request!!, com.quasavio.ee.presentation.activity.MainActivity.instance.get()!!)
        assertTrue(Activities.press(if (confirm) "Confirm" else "Decline"))
        // After the button press the gateway activity must already be finishing.
        assertTrue(pay.isFinishing)
        assertTrue(Activities.closeFinished()) // its result back to MainActivity
        screen.settle(1000)
    }

    /**
     * Reads the whole log on each call; the relative path resolves against the test's working
     * directory.
     */
    private fun backendLog() = File("target/backend.log").readText()

    /** Opens the drawer with Home's menu button (an icon described "menu") and taps [item]. */
    private fun menu(screen: Screen, item: String) {
        screen.settle(500)
        assertTrue(screen.tap("menu"))
        screen.settle(1000) // the drawer slides in
        // History appears only in the drawer, so finding it confirms the drawer is open before
        // [item] is looked for.
        expect(screen, "History")
        expect(screen, item)
        assertTrue(screen.tap(item))
        screen.settle(1000)
    }
}
