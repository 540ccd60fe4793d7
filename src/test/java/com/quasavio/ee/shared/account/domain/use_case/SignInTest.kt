/*
 * Tests SignIn over AccountRepositoryImpl and FakeAccountApi. It covers which login failures are
 * retried, that a rejected PIN stops at once without saving tokens, and that signing in over the
 * same user's stored session ends with the profile fetched. Each test queues login answers in
 * api.logins. JUnit makes a new instance per test method, so the fields below are fresh each time.
 */
package com.quasavio.ee.shared.account.domain.use_case

import com.quasavio.ee.shared.account.FakeAccountApi
import com.quasavio.ee.shared.account.accountRepository
import com.quasavio.ee.shared.account.inSeconds
import com.quasavio.ee.shared.account.jwt
import com.quasavio.ee.shared.account.tokenRepository
import com.quasavio.ee.shared.account.data.api.CommunicationPreferencesDTO
import com.quasavio.ee.shared.account.data.api.ProfileDTO
import com.quasavio.ee.shared.core.data.api.model.AuthTokensDTO
import com.quasavio.ee.shared.core.data.model.TokenPair
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import io.ktor.http.HttpStatusCode
import java.io.IOException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.plus
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest {
    private val api = FakeAccountApi()
    private val tokens = tokenRepository()
    /**
     * Both tokens are for user 7, with access valid ten minutes and refresh valid an hour, so a
     * saved session yields user id 7.
     */
    private val granted = AuthTokensDTO(jwt(7, inSeconds(600)), jwt(7, inSeconds(3600)))

    @Test
    fun networkRateLimitAndServerErrorsAreRetriedUntilTheSessionIsSaved() = runTest {
        val repository = accountRepository(api, tokens, backgroundScope)
        // Network, 503 and 429 failures come before success, so the call succeeds only if SignIn
        // retries after each of them.
        api.logins += listOf(
            { throw IOException("offline") },
            { throw RemoteApiError.RemoteSystem(HttpStatusCode.ServiceUnavailable, "down") },
            { throw RemoteApiError.ClientOrigin(HttpStatusCode.TooManyRequests, errorMessage = "slow", isTooManyRequests = true) },
            { granted },
        )

        assertTrue(SignIn(repository)("+37251234567", "1234").isSuccess)
        // An empty deque shows that exactly four login attempts were made.
        assertTrue(api.logins.isEmpty())
        assertEquals(7L, repository.userId())
        // The id is read from the saved access token's decoded payload, which jwt built with id 7.
        assertEquals(7L, tokens.tokens()?.accessPayload?.id)
    }

    @Test
    fun aRejectedPinFailsAtOnceAndLeavesNoSession() = runTest {
        val repository = accountRepository(api, tokens, backgroundScope)
        // The second answer would succeed, so any retry would leave the deque empty.
        api.logins += listOf(
            { throw RemoteApiError.ClientOrigin(HttpStatusCode.Unauthorized, errorMessage = "wrong pin", isUnauthorized = true) },
            { granted },
        )

        val error = SignIn(repository)("+37251234567", "0000").exceptionOrNull()
        assertTrue(error is RemoteApiError.ClientOrigin && error.isUnauthorized)
        // One answer left shows there was a single attempt.
        assertEquals(1, api.logins.size)
        assertNull(tokens.tokens())
        assertNull(repository.userId())
    }

    @Test
    fun aSignInFetchesTheProfileOnceAlsoOverTheSameUsersStoredSession() = runTest {
        // The first profile fetch throws 401 and later fetches succeed, and every call is counted.
        var fetches = 0
        api.profile = {
            if (++fetches == 1) throw RemoteApiError.ClientOrigin(HttpStatusCode.Unauthorized, errorMessage = "expired", isUnauthorized = true)
            ProfileDTO("+37251234567", firstName = "Mari")
        }
        api.preferences = { CommunicationPreferencesDTO() }
        val stored = tokenRepository(TokenPair(jwt(7, inSeconds(600)), jwt(7, inSeconds(3600)), null))
        // The unconfined dispatcher makes work the repository launches start at once, instead of
        // waiting for the scheduler to advance.
        val repository = accountRepository(api, stored, backgroundScope + UnconfinedTestDispatcher(testScheduler))
        api.logins += { granted }

        assertTrue(SignIn(repository)("+37251234567", "1234").isSuccess)
        assertEquals("Mari", repository.profileFlow().first()?.firstName)
        // Two fetches in all: the first throws 401 and the second returns the profile read above.
        assertEquals(2, fetches)
    }
}
