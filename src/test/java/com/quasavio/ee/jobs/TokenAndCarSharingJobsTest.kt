package com.quasavio.ee.jobs

import com.quasavio.ee.host.Activities
import com.quasavio.ee.host.Screen
import com.quasavio.ee.host.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import android.content.Intent
import com.quasavio.ee.host.Session.expect
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenAndCarSharingJobsTest {

    /** J18 cars found nearby, listed; J20: Book asks to link the partner account, which links an existing one. */
    @Test
    fun carSharingFindCarsAndLinkAccount() {
        val screen = Session.homeAt(59.437, 24.7536)
        assertTrue(screen.tapSoon("Cars"))
        expect(screen, "Start date")
        assertTrue(screen.laidOut("Book")) // the cars found, as a list
        assertTrue(screen.tap("Book"))
        assertTrue(screen.laidOut("Link your account"))
        assertTrue(screen.tap("Link account"))
        assertTrue(screen.laidOut("Forgot password?"))
        assertTrue(screen.tapField(0) && screen.type("kati.saar@example.com"))
        assertTrue(screen.tapField(1) && screen.type("autolevi-7"))
        screen.tap("I agree to link my accounts")
        screen.settle(500)
        assertTrue(screen.tap("Continue"))
        assertTrue(screen.laidOut("Account linked"))
    }

    /** J43: Drawer → Token management shows the balance and the average price. */
    @Test
    fun tokenDashboardFromTheDrawer() {
        val screen = Session.home()
        assertTrue(screen.tap("menu"))
        expect(screen, "Token management")
        assertTrue(screen.tap("Token management"))
        acceptTokenTerms(screen)
        expect(screen, "Average price")
        expect(screen, "Balance")
    }

    /** J56 then J45: the Home token widget opens Tokens; Legal lists the token documents and opens the terms, and the privacy policy's text. */
    @Test
    fun homeTokenWidgetAndLegalMenu() {
        val screen = Session.home()
        assertTrue(screen.tap("0.00")) // the token widget on Home's top bar
        acceptTokenTerms(screen)
        expect(screen, "Average price")
        assertTrue(screen.tap("Legal"))
        expect(screen, "Token life terms")
        expect(screen, "Privacy policy")
        assertTrue(screen.tap("Token terms"))
        screen.settle(1000)
        val intent = Activities.started().first()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.data.toString(), intent.data.toString().endsWith("us-token-rights-agreement.pdf"))
        assertTrue(screen.tap("Legal") && screen.tapSoon("Privacy policy"))
        expect(screen, "Tokens are earned with rides") // the agreement's text, not its address
    }

    /** A new user's token terms wait on Tokens (J44): ticked and accepted. */
    private fun acceptTokenTerms(screen: Screen) {
        expect(screen, "Token agreement")
        assertTrue(screen.tap("Terms") && screen.tap("Continue"))
    }
}
