/*
 * Checks which fetched profiles IsProfileDataFilled accepts: a first or last name that is not
 * blank, plus an email that IsValidEmailUseCase accepts. Each case builds a fresh signed-in
 * repository for user 7 and lets its queued work run. It then asks the use case through
 * GetProfile.
 */
package com.quasavio.ee.shared.account.domain.use_case

import com.quasavio.ee.shared.account.FakeAccountApi
import com.quasavio.ee.shared.account.accountRepository
import com.quasavio.ee.shared.account.inSeconds
import com.quasavio.ee.shared.account.jwt
import com.quasavio.ee.shared.account.tokenRepository
import com.quasavio.ee.shared.account.data.api.ProfileDTO
import com.quasavio.ee.shared.core.data.model.TokenPair
import com.quasavio.ee.shared.core.domain.use_case.IsValidEmailUseCase
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test

class IsProfileDataFilledTest {

    /** Signed in as user 7, fetching the given profile (or failing when null). */
    private suspend fun TestScope.filled(profile: ProfileDTO?): Boolean {
        // Leaving profile unset keeps the fake's throwing default, which gives the failed-fetch
        // case.
        val api = FakeAccountApi().apply { if (profile != null) this.profile = { profile } }
        val tokens = tokenRepository(TokenPair(jwt(7, inSeconds(600)), jwt(7, inSeconds(3600)), null))
        val repository = accountRepository(api, tokens, backgroundScope)
        // Runs the tasks queued on the test scheduler at the current time, so work the repository
        // launched in backgroundScope finishes before the profile is read.
        runCurrent() // lets the repository's start-up profile fetch finish
        return IsProfileDataFilled(GetProfile(repository), IsValidEmailUseCase)()
    }

    @Test
    fun aProfileNeedsANameAndAValidEmail() = runTest {
        assertEquals(true, filled(ProfileDTO("+372", firstName = "Mari", email = "mari@example.com")))
        assertEquals(true, filled(ProfileDTO("+372", lastName = "Tamm", email = "mari@example.com")))
        // A blank first name and an empty last name count as no name, so a valid email alone is
        // not enough.
        assertEquals(false, filled(ProfileDTO("+372", firstName = " ", lastName = "", email = "mari@example.com")))
        // The name is present, so the false result comes from the email check rejecting
        // "mari@example".
        assertEquals(false, filled(ProfileDTO("+372", firstName = "Mari", email = "mari@example")))
        assertEquals(false, filled(ProfileDTO("+372", firstName = "Mari")))
        // A failed profile fetch reads as not filled, not as an exception.
        assertEquals(false, filled(null))
    }
}
