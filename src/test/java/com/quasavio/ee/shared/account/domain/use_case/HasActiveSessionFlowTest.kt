/*
 * Checks that HasActiveSessionFlow judges a session by the refresh token's expiry. With nothing
 * stored there is no session, and an expired access token with a live refresh token still counts
 * as one. A live access token with an expired refresh token does not.
 */
package com.quasavio.ee.shared.account.domain.use_case

import com.quasavio.ee.shared.account.inSeconds
import com.quasavio.ee.shared.account.jwt
import com.quasavio.ee.shared.account.tokenRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test

class HasActiveSessionFlowTest {

    @Test
    fun theSessionLastsWhileTheRefreshTokenIsUnexpired() = runTest {
        // Starts with empty storage, so the first answer is false.
        val tokens = tokenRepository()
        val hasSession = HasActiveSessionFlow(tokens)
        assertEquals(false, hasSession().first())

        // The access token expired a minute ago, yet the session still counts.
        tokens.save(tokens.createTokens(jwt(7, inSeconds(-60)), jwt(7, inSeconds(3600)), null))
        assertEquals(true, hasSession().first())

        tokens.save(tokens.createTokens(jwt(7, inSeconds(600)), jwt(7, inSeconds(-60)), null))
        assertEquals(false, hasSession().first())
    }
}
