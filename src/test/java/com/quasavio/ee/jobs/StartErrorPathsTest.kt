/*
 * Drives the start path into two failures through Session. One test types a PIN that is one off
 * from the real one; the other shortens token lifetimes through the backend's admin settings and
 * restores them in a finally block.
 */
package com.quasavio.ee.jobs

import com.quasavio.ee.host.Backend
import com.quasavio.ee.host.Session
import com.quasavio.ee.host.Session.expect
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What the start path does when a step fails: a wrong PIN, a session whose refresh token ran out. */
@RunWith(RobolectricTestRunner::class)
class StartErrorPathsTest {

    @Test
    fun aWrongPinShowsTheErrorAndClearsTheField() {
        val (_, screen) = Session.launch()
        val phone = Session.newPhone()
        Session.signUp(screen, phone)
        // Adds one and wraps at 10000, so a four-digit PIN always gets a different one: 9999 gives
        // 0000 and 0420 gives 0421.
        val wrong = ((Backend.pinFor("+1$phone")!!.toInt() + 1) % 10000).toString().padStart(4, '0')
        assertTrue(screen.type(wrong))
        expect(screen, "Wrong PIN")
        // The wrong PIN is gone from every text, so the field was cleared.
        assertFalse(screen.texts().any { it.contains(wrong) })
        expect(screen, "Enter the code sent to")
    }

    @Test
    fun anExpiredSessionGoesBackToSignUp() {
        // With access at 25 s and refresh at 5 s, the refresh token has run out by the time the
        // access token expires.
        admin("ACCESS_TTL_SECONDS" to 25)
        admin("REFRESH_TTL_SECONDS" to 5)
        try {
            val (_, screen) = Session.launch()
            val phone = Session.newPhone()
            Session.signUp(screen, phone)
            assertTrue(screen.type(Backend.pinFor("+1$phone")!!))
            expect(screen, "Welcome")
            expect(screen, "Rides at your fingertips", 60000) // the refresh token ran out: the session ends
        } finally {
            // Back to one hour and 2592000 s, which is 30 days, so later tests get long sessions.
            admin("ACCESS_TTL_SECONDS" to 3600)
            admin("REFRESH_TTL_SECONDS" to 2592000)
        }
    }
}
