package com.quasavio.ee.shared.account.domain.use_case

import com.quasavio.ee.shared.account.FakeAccountApi
import com.quasavio.ee.shared.account.accountRepository
import com.quasavio.ee.shared.account.inSeconds
import com.quasavio.ee.shared.account.jwt
import com.quasavio.ee.shared.account.tokenRepository
import com.quasavio.ee.shared.core.data.api.model.AuthTokensDTO
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import io.ktor.http.HttpStatusCode
import java.io.IOException
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest {
    private val api = FakeAccountApi()
    private val tokens = tokenRepository()
    private val granted = AuthTokensDTO(jwt(7, inSeconds(600)), jwt(7, inSeconds(3600)))

    @Test
    fun networkRateLimitAndServerErrorsAreRetriedUntilTheSessionIsSaved() = runTest {
        val repository = accountRepository(api, tokens, backgroundScope)
        api.logins += listOf(
            { throw IOException("offline") },
            { throw RemoteApiError.RemoteSystem(HttpStatusCode.ServiceUnavailable, "down") },
            { throw RemoteApiError.ClientOrigin(HttpStatusCode.TooManyRequests, errorMessage = "slow", isTooManyRequests = true) },
            { granted },
        )

        assertTrue(SignIn(repository)("+37251234567", "1234").isSuccess)
        assertTrue(api.logins.isEmpty())
        assertEquals(7L, repository.userId())
        assertEquals(7L, tokens.tokens()?.accessPayload?.id)
    }

    @Test
    fun aRejectedPinFailsAtOnceAndLeavesNoSession() = runTest {
        val repository = accountRepository(api, tokens, backgroundScope)
        api.logins += listOf(
            { throw RemoteApiError.ClientOrigin(HttpStatusCode.Unauthorized, errorMessage = "wrong pin", isUnauthorized = true) },
            { granted },
        )

        val error = SignIn(repository)("+37251234567", "0000").exceptionOrNull()
        assertTrue(error is RemoteApiError.ClientOrigin && error.isUnauthorized)
        assertEquals(1, api.logins.size)
        assertNull(tokens.tokens())
        assertNull(repository.userId())
    }
}
