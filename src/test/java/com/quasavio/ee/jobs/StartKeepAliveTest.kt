package com.quasavio.ee.jobs

import com.quasavio.ee.host.Session
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J60: while signed in the app renews its tokens before they run out (the push token sync needs FCM, which has no token here). */
@RunWith(RobolectricTestRunner::class)
class StartKeepAliveTest {
    @Test
    fun j60_theSessionIsKeptAlive() {
        admin("ACCESS_TTL_SECONDS" to 40) // renewed 10 s before the end
        try {
            val refreshes = { served("POST /api/v4/auth/refresh-tokens") }
            val before = refreshes()
            val screen = Session.home()
            assertTrue(waitUntil(60000, screen) { refreshes() > before })
            assertFalse("still signed in, on Home", gone(screen, "Pickup address", 2000))
        } finally {
            admin("ACCESS_TTL_SECONDS" to 3600)
        }
    }
}
