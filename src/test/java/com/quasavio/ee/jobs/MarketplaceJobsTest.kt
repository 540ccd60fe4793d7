package com.quasavio.ee.jobs

import android.content.Intent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.quasavio.ee.host.Activities
import com.quasavio.ee.host.Backend
import com.quasavio.ee.host.Screen
import com.quasavio.ee.host.Session
import com.quasavio.ee.host.Session.expect
import com.quasavio.ee.host.appWindows
import com.quasavio.ee.host.viewTree
import com.quasavio.ee.presentation.activity.MainActivity
import com.quasavio.ee.presentation.address.TripRouteInitialView
import com.quasavio.ee.ui.MainView
import java.io.File
import java.net.URI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.quasavio.ee.core_ui.security.HCaptchaActivity
import org.robolectric.Shadows.shadowOf

// One test a class: the app keeps process-wide state (Koin, singletons) that a second sign-up in the
// same test process meets, so each job runs in a process of its own (surefire reuseForks=false).

/** J53: token feedback. */
@RunWith(RobolectricTestRunner::class)
class TokenFeedbackJobsTest {
    @Test
    fun `J53 token feedback is sent and the sent card shows`() {
        val screen = home()
        tokens(screen)
        assertTrue(screen.tap("Feedback"))
        screen.settle(1000) // the message field (its hint is not a text)
        assertTrue(screen.type("Great app"))
        assertTrue(screen.tap("Send feedback")) // the app bar's send icon, by its own label
        expect(screen, "Your feedback has been sent. Thank you!", 30000) // the sent card
        assertTrue(File("target/backend.log").readText().contains(Regex("app feedback from user .*Great app.*token-feedback=1", RegexOption.DOT_MATCHES_ALL)))
    }
}

/** J48: another holder's sell order, its seller's number after the captcha. */
@RunWith(RobolectricTestRunner::class)
class MarketplaceJobsTest {
    @Test
    fun `J48 a sell order's contacts open the SMS composer after the captcha`() {
        val screen = marketplace()
        assertTrue(screen.tap("Sell"))
        assertTrue(screen.tap("1.05€")) // a simulated holder's order: 20 tokens at 1.05
        assertTrue(screen.tapSoon("Contact"))
        val captcha = Activities.started(15000).first()
        assertEquals(HCaptchaActivity::class.java.name, captcha.component?.className)
        val solved = Activities.open(captcha, Session.last!!.get()) // the stand-in passes the challenge
        screen.settle(500)
        assertTrue(solved.isFinishing)
        assertTrue(Activities.closeFinished()) // its result back to MainActivity
        val intent = Activities.started(15000).first()
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        assertTrue(intent.data.toString(), Regex("smsto:\\+\\d{8,}").matches(intent.data.toString()))
        assertTrue(File("target/backend.log").readText().contains(Regex("POST /api/v5/tokens/orders/\\d+/contacts -> 200")))
    }
}

/**
 * Taps [text] in a popup menu, running the main looper a task at a time: an open popup polls its
 * place on the screen every frame, so the looper never idles while it is shown.
 */
private fun tapInPopup(screen: Screen, text: String): Boolean {
    repeat(3000) { if (screen.tap(text)) return true; shadowOf(android.os.Looper.getMainLooper()).runOneTask() }
    return false
}

/** J49, J50: how it works, then a new sell order, listed in My orders; J51: deleted from there. */
@RunWith(RobolectricTestRunner::class)
class MarketplaceOrderJobsTest {
    @Test
    fun `J49 J50 J51 how it works, then sell 10 at 1_20, listed in My orders, then deleted`() {
        val screen = marketplace()
        assertTrue(screen.tap("Place order"))
        expect(screen, "How the marketplace works") // J49
        assertTrue(screen.tap("Next"))
        expect(screen, "Getting started")
        assertTrue(screen.tap("Proceed"))
        expect(screen, "New order") // J50
        assertTrue(screen.tap("Buy") && tapInPopup(screen, "Sell"))
        screen.settle(500)
        assertTrue(screen.tapField(0) && screen.type("10"))
        assertTrue(screen.tapField(1) && screen.type("1.20"))
        screen.settle(500)
        assertTrue(screen.tap("Create order"))
        expect(screen, "Order created")
        expect(screen, "Getting started") // the form closes onto the welcome it was opened from
        repeat(2) { if (!screen.waitFor("My orders", 3000)) screen.back() } // its back steps through how it works to the home
        expect(screen, "My orders")
        assertTrue(screen.tapSoon("My orders"))
        expect(screen, "1.20€")
        // J51: the My orders row's last icon button (delete; the icons have no description). While the
        // screens change, the marketplace's own list (its rows titled "Total") may still show the order too;
        // the new items come into the semantics tree once laid out (Screen.texts does that).
        fun all(n: SemanticsNode): List<SemanticsNode> = n.children.flatMap { listOf(it) + all(it) }
        fun row() = screen.texts().let { roots().flatten() }.filter { text(it) == "1.20€" }
            .map { var n = it; while (n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent!!; n }
            .firstOrNull { r -> all(r).any { text(it) == "Sell" } }
        var row = row()
        repeat(50) { if (row == null) { screen.settle(200); row = row() } }
        assertTrue(click(all(row!!).last { it.config.getOrNull(SemanticsActions.OnClick) != null }))
        expect(screen, "Delete order?")
        assertTrue(screen.tap("Yes"))
        expect(screen, "Order deleted")
        screen.settle(2000)
        assertTrue(screen.texts().none { it.contains("1.20€") })
        assertTrue(File("target/backend.log").readText().contains(Regex("DELETE /api/v5/tokens/order/\\d+ -> 200")))
    }
}

/** Home → Tokens with 12 tokens → collecting on (the token terms) → the marketplace. */
private fun marketplace(): Screen {
    val screen = home()
    credit(12.0)
    tokens(screen)
    // the accepted token terms turn collecting on with the refreshed details, which also let the holder into the marketplace
    repeat(75) { if (roots().flatten().none { it.config.getOrNull(SemanticsProperties.ToggleableState) == androidx.compose.ui.state.ToggleableState.On }) screen.settle(200) }
    assertTrue(screen.tap("Marketplace"))
    expect(screen, "Balance: 12.00")
    return screen
}

/** The stand-in credits the signed-up person (the last phone it sent a PIN to) with [amount] tokens. */
private fun credit(amount: Double) {
    val phone = Backend.pins().last().removePrefix("PIN for ").substringBefore(":")
    val rest = URI(System.getProperty("REST_API_URL", "http://127.0.0.1:8080"))
    val c = rest.resolve("/admin/tokens").toURL().openConnection() as java.net.HttpURLConnection
    c.requestMethod = "POST"; c.doOutput = true; c.setRequestProperty("Content-Type", "application/json")
    c.outputStream.use { it.write("""{"phone":"$phone","amount":$amount}""".toByteArray()) }
    assertTrue(c.responseCode == 200)
}

// ---- helpers ----
/**
 * Session.home(), once the stand-in of the previous test process has let go of its ports (it is
 * stopped on that process's exit; until then a new one cannot bind the socket port).
 */
private fun home(): Screen {
    val socket = URI(System.getProperty("SOCKET_API_URL", "http://127.0.0.1:8081"))
    val rest = URI(System.getProperty("REST_API_URL", "http://127.0.0.1:8080"))
    fun open(u: URI) = runCatching { java.net.Socket(u.host, u.port).close() }.isSuccess
    val end = System.currentTimeMillis() + 20_000
    while (open(socket) && !open(rest) && System.currentTimeMillis() < end) Thread.sleep(200)
    return Session.home()
}

/** From Home through the drawer to the token dashboard. */
private fun tokens(screen: Screen) {
    assertTrue(screen.tap("menu"))
    screen.settle(2000) // the drawer slides in
    expect(screen, "Token management")
    assertTrue(screen.tap("Token management"))
    screen.settle(2000) // and slides out
    expect(screen, "Token agreement") // a new user's token terms (J44)
    assertTrue(screen.tap("Terms") && screen.tap("Continue"))
    expect(screen, "Marketplace")
}


/** The semantics nodes of each shown Compose root, topmost window first. */
private fun roots(): List<List<SemanticsNode>> {
    fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }
    return appWindows().reversed().flatMap { viewTree(it) }.filter { it.isShown }.filterIsInstance<ViewRootForTest>().map { nodes(it.semanticsOwner.unmergedRootSemanticsNode) }
}

/** Clicks [node] or its nearest clickable ancestor. */
private fun click(node: SemanticsNode?): Boolean {
    var n = node
    while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
    return n?.config?.getOrNull(SemanticsActions.OnClick)?.action?.invoke() == true
}



private fun text(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }


/** J52: a second person asks about the user's order in a marketplace chat (counted unread on the messages button and in the drawer); the user answers. */
@RunWith(RobolectricTestRunner::class)
class MarketplaceChatsJobsTest {
    @Test
    fun `J52 a chat another person started is listed, opened and answered`() {
        val screen = home()
        tokens(screen) // the token terms accepted: collecting on
        assertTrue(screen.tap("Marketplace"))
        expect(screen, "Balance: 0.00")
        fun badge() = ((Session.last!!.get() as MainActivity).drawerLayout as MainView).tokensBadgeVisible // the drawer's dot on Token management
        assertTrue(!badge())
        val cid = anotherMemberAsks(signedIn(Backend.pins().last().removePrefix("PIN for ").substringBefore(":")), "Is your order still open?")
        // the messages button: the rightmost icon (without text or description) in the top quarter
        fun home() = roots().first { nodes -> nodes.any { text(it)?.startsWith("Balance") == true } }
        fun counted() = home().let { h -> h.any { text(it) == "1" && it.boundsInRoot.top < h.first().boundsInRoot.height / 4 } }
        repeat(100) { if (!counted()) screen.settle(200) }
        assertTrue(counted() && badge()) // the unread message counted on the messages button and in the drawer
        val home = home()
        assertTrue(click(home.filter { it.children.isEmpty() && text(it) == null && it.config.getOrNull(SemanticsProperties.ContentDescription) == null && it.config.getOrNull(SemanticsActions.OnClick) != null }
            .filter { it.boundsInRoot.top < home.first().boundsInRoot.height / 4 }.maxByOrNull { it.boundsInRoot.right }))
        expect(screen, "Is your order still open?") // the chats list
        assertTrue(screen.tap("Is your order still open?"))
        expect(screen, "Send")
        assertTrue(screen.tapField(0) && screen.type("Hi"))
        screen.settle(300)
        assertTrue(screen.tap("Send"))
        screen.settle(1000)
        assertTrue(!screen.tap("Send") && screen.texts().contains("Hi")) // sent: the field emptied, "Hi" in the list
        assertTrue(File("target/backend.log").readText().contains(Regex("chat message in ${Regex.escape(cid)} from client\\d+: Hi")))
    }
}

/** Home's Menu button carries the badge of a marketplace message from another member until it is read. */
@RunWith(RobolectricTestRunner::class)
class HomeMenuBadgeJobsTest {
    @Test
    fun `a marketplace message badges Home's Menu button until it is read`() {
        val screen = home()
        val me = signedIn(Backend.pins().last().removePrefix("PIN for ").substringBefore(":"))
        fun badge() = viewTree(Session.last!!.get().window.decorView).filterIsInstance<TripRouteInitialView>().single().mShowMenuBadge
        assertTrue(!badge())
        val cid = anotherMemberAsks(me, "Is your order still open?")
        assertTrue(waitUntil(20000, screen) { badge() })
        post("/stand-in/chat/channels/${cid.replace(':', '/')}/read", "{}", field("token", post("/api/v5/getstream/token", "{}", me)))
        assertTrue(waitUntil(20000, screen) { !badge() })
    }
}

/** Another member opens a marketplace chat about a buy order of [me] (an access token) and writes [text] there; the chat's id. */
private fun anotherMemberAsks(me: String, text: String): String {
    val order = field("id", post("/api/v5/tokens/order", """{"type":0,"price":1.37,"amount":10}""", me))
    val other = signedIn("+1" + Session.newPhone())
    val cid = field("chat_id", post("/api/v5/tokens/marketplace/chats", """{"order_id":$order}""", other))
    post("/stand-in/chat/channels/${cid.replace(':', '/')}/messages", """{"text":"$text"}""", field("token", post("/api/v5/getstream/token", "{}", other)))
    return cid
}

/** Signs [phone] up (or in again) over REST; its access token. */
private fun signedIn(phone: String): String {
    post("/api/v2/client/sign-up", """{"username":"$phone"}""")
    return field("access_token", post("/api/v4/auth/sign-in", """{"username":"$phone","password":"${Backend.pinFor(phone)}","namespace":"client"}"""))
}

private fun post(path: String, body: String, auth: String? = null): String {
    val c = URI(System.getProperty("REST_API_URL", "http://127.0.0.1:8080")).resolve(path).toURL().openConnection() as java.net.HttpURLConnection
    c.requestMethod = "POST"; c.doOutput = true
    c.setRequestProperty("Content-Type", "application/json"); c.setRequestProperty("X-Captcha-Token", "test")
    auth?.let { c.setRequestProperty("Authorization", "Bearer $it") }
    c.outputStream.use { it.write(body.toByteArray()) }
    return c.inputStream.use { it.readBytes().decodeToString() }
}

/** The value of [name] (a string or a number) in a JSON reply. */
private fun field(name: String, json: String) = Regex("\"$name\"\\s*:\\s*\"?([^\",}]+)").find(json)!!.groupValues[1]
