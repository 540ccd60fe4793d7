/*
 * Covers email and phone number validation and the retry policy of executeResultWithRetry. The
 * retry test counts how often the block runs for each kind of error.
 */
package com.quasavio.ee.shared.core

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.domain.use_case.IsValidEmailUseCase
import com.quasavio.ee.shared.core.domain.use_case.IsValidPhoneNumber
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.core.util.executeResultWithRetry
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ValidationTest {
    @Test
    fun emailAndPhoneNumberRules() {
        assertTrue(IsValidEmailUseCase("mari@example.com"))
        assertFalse(IsValidEmailUseCase("mari@example"))
        assertFalse(IsValidEmailUseCase("mari.example.com"))
        val phone = IsValidPhoneNumber()
        // The country code needs its leading plus. A three-digit local number is rejected, and so
        // is one containing a space.
        assertTrue(phone("+372", "51234567"))
        assertFalse(phone("372", "51234567"))
        assertFalse(phone("+372", "512"))
        assertFalse(phone("+372", "5123 4567"))
    }

    @Test
    fun onlyNetworkTooManyRequestsAndServerErrorsAreRetried() = runTest {
        // The block fails with the same error on every call, so the count equals the attempts the
        // policy made.
        suspend fun attemptsFor(error: Throwable): Int {
            var attempts = 0
            executeResultWithRetry<Unit>(RetryConfig(1, 1, 1)) { attempts++; Result.failure(error) }
            return attempts
        }
        // Network errors, 429 and 503 get a second attempt, while 400 and a 304 RemoteSystem run
        // once. Being a RemoteSystem error alone therefore does not trigger a retry.
        assertEquals(2, attemptsFor(NetworkingError("offline")))
        assertEquals(2, attemptsFor(RemoteApiError.ClientOrigin(HttpStatusCode.TooManyRequests, errorMessage = "", isTooManyRequests = true)))
        assertEquals(1, attemptsFor(RemoteApiError.ClientOrigin(HttpStatusCode.BadRequest, errorMessage = "", isBadRequest = true)))
        assertEquals(2, attemptsFor(RemoteApiError.RemoteSystem(HttpStatusCode.ServiceUnavailable, "")))
        assertEquals(1, attemptsFor(RemoteApiError.RemoteSystem(HttpStatusCode.NotModified, "")))
    }
}
