package com.quasavio.ee.jobs

import android.widget.ImageView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import com.quasavio.ee.host.Backend
import com.quasavio.ee.host.Screen
import com.quasavio.ee.host.Session
import com.quasavio.ee.host.Session.expect
import com.quasavio.ee.host.appWindows
import com.quasavio.ee.host.viewTree
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class TokenTransferJobsTest {

    /** J44: a new user's token terms wait on Tokens; closing them leaves Tokens, accepting them turns collecting on. */
    @Test
    fun tokenAgreementClosedThenAccepted() {
        val screen = Session.home()
        assertTrue(screen.tapSoon("0.00")) // the token widget on Home's top bar (shown after a delay)
        expect(screen, "Token agreement")
        assertFalse(screen.texts().contains("Balance")) // the dashboard waits behind the terms
        assertTrue(closeButton()!!.performClick())
        expect(screen, "Pickup address") // back on Home
        assertTrue(screen.tap("0.00"))
        expect(screen, "Token agreement")
        val accepted = served("POST /api/v2/accept-agreement/6")
        assertTrue(screen.tap("Continue")) // not until the box is ticked
        screen.settle(500)
        assertEquals(accepted, served("POST /api/v2/accept-agreement/6"))
        assertTrue(screen.tap("Terms") && screen.tap("Continue"))
        expect(screen, "Balance")
        assertEquals(accepted + 1, served("POST /api/v2/accept-agreement/6"))
        assertTrue(screen.waitFor("Collect tokens") && collecting())
    }

    /** Transfer amount limits: the form refuses 0 itself; above the balance the server's refusal marks the amount. */
    @Test
    fun transferAmountLimits() {
        val screen = Session.home()
        assertTrue(screen.tapSoon("0.00"))
        expect(screen, "Token agreement")
        assertTrue(screen.tap("Terms") && screen.tap("Continue")) // the sender's token terms
        expect(screen, "Balance")
        // The token screen has no Transfer entry; its NavigateToTransfer handler makes this call.
        Session.last!!.get().navController.navigateToUsTokenTransfer()
        expect(screen, "Transfer now")
        listOf("Jaan", "Tamm", "+37255555555", "0").forEachIndexed { i, s -> assertTrue(screen.tapField(i) && screen.type(s)) }
        assertTrue(screen.tap("Transfer now"))
        expect(screen, "Enter a valid amount")
        assertTrue(screen.tapField(3) && screen.type("5"))
        assertTrue(screen.tap("Transfer now"))
        expect(screen, "The amount is more than your balance") // a new user holds 0.00
    }

    /** J47: a Premium ride's 10 € earns the sender 1.00 token; 0.5 go to a second person, confirmed with the code the stand-in sent. */
    @Test
    fun transferToAnotherPerson() {
        val screen = homeAt(59.4370 to 24.7536, "Viru väljak")
        route(screen, "Narva", "Narva mnt")
        expect(screen, "Confirm Economy")
        assertTrue(screen.tap("Premium")) // its minimum fare, 10.0 €
        assertTrue(screen.tapSoon("Confirm Premium"))
        expect(screen, "Ride finished", 90000)
        assertTrue(screen.tap("Done"))
        screen.settle(3000) // the rating goes out before the ride's screen closes
        val recipient = signedUpWithTokenTerms()
        assertTrue(screen.tapSoon("1.00"))
        expect(screen, "Token agreement")
        assertTrue(screen.tap("Terms") && screen.tap("Continue"))
        expect(screen, "Balance")
        Session.last!!.get().navController.navigateToUsTokenTransfer()
        expect(screen, "Transfer now")
        listOf("Jaan", "Tamm", recipient, "0.5").forEachIndexed { i, s -> assertTrue(screen.tapField(i) && screen.type(s)) }
        assertTrue(screen.tap("Transfer now"))
        expect(screen, "Enter the code")
        val code = Regex("token transfer code for \\S+: (\\d+)").findAll(File("target/backend.log").readText()).last().groupValues[1]
        assertTrue(screen.tapField(0) && screen.type(code))
        expect(screen, "Transfer complete")
        expect(screen, "0.50 tokens sent to Jaan Tamm")
        assertTrue(screen.tap("OK"))
        expect(screen, "Balance")
        assertTrue(screen.waitFor("0.50") && !screen.texts().any { "sent to" in it }) // the balance refetched after the confirmation
    }

    /** A second person signed up through the stand-in's REST API, with the token terms accepted; returns the phone number. */
    private fun signedUpWithTokenTerms(): String {
        val phone = "+1" + Session.newPhone()
        fun post(path: String, body: String, auth: String? = null): String {
            val c = URL(System.getProperty("REST_API_URL", "http://127.0.0.1:8080") + path).openConnection() as HttpURLConnection
            c.requestMethod = "POST"; c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json"); c.setRequestProperty("X-Captcha-Token", "test")
            auth?.let { c.setRequestProperty("Authorization", "Bearer $it") }
            c.outputStream.use { it.write(body.toByteArray()) }
            return c.inputStream.use { it.readBytes().decodeToString() }
        }
        post("/api/v2/client/sign-up", """{"username":"$phone"}""")
        val signIn = post("/api/v4/auth/sign-in", """{"username":"$phone","password":"${Backend.pinFor(phone)}","namespace":"client"}""")
        post("/api/v2/accept-agreement/6", """{"status":true}""", Regex("\"access_token\"\\s*:\\s*\"([^\"]+)").find(signIn)!!.groupValues[1])
        return phone
    }

    /** The agreement sheet's close button (an icon without text). */
    private fun closeButton(): ImageView? = appWindows().filter { it.isShown }.last().let { viewTree(it) }.filterIsInstance<ImageView>().firstOrNull { it.hasOnClickListeners() }

    /** Whether the collecting switch on Tokens is on. */
    private fun collecting(): Boolean {
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        return appWindows().filter { it.isShown }.flatMap { viewTree(it) }.filterIsInstance<ViewRootForTest>().flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
            .any { it.config.getOrNull(SemanticsProperties.ToggleableState) == ToggleableState.On }
    }
}
