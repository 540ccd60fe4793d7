/*
 * Fetches a Firebase App Check token through getToken and returns a Result instead of throwing,
 * except when the coroutine is cancelled. Each failure is first recorded to Crashlytics and then
 * sorted by the private predicates, which compare IntegrityServiceException error codes. Play
 * Services and Play Store codes return a Failure that flags which of the two matched. Retryable
 * codes, or a "Too many attempts." message, wait with growing jittered backoff and try again.
 * Anything else returns a plain Failure.
 */
package com.quasavio.ee.feature.account.domain

import com.google.android.play.core.integrity.IntegrityServiceException
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.quasavio.ee.util.log.L
import java.util.concurrent.CancellationException
import kotlin.math.roundToLong
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.tasks.await

object AndroidAppCheck {

    private const val REQUEST_TIMEOUT_MILLIS = 15_000L
    private const val BACKOFF_FACTOR = 0.5
    private const val MAX_RETRIES = 3
    private const val INITIAL_DELAY_MILLIS = 2_000L

    suspend fun getToken(): Result {
        val startTime = System.currentTimeMillis()
        var retryCount = 0
        var delay = INITIAL_DELAY_MILLIS

        // The loop allows at most three attempts and stops starting new ones once 15 seconds have
        // passed. The clock is checked only before each attempt, so a slow await or wait can run
        // past that limit.
        while (retryCount < MAX_RETRIES && (System.currentTimeMillis() - startTime) < REQUEST_TIMEOUT_MILLIS) {
            try {
                L.d("AndroidAppCheck", "fetchAppCheckToken")
                // Passing true asks App Check to force a fresh token instead of returning a cached
                // one.
                val token = FirebaseAppCheck.getInstance().getAppCheckToken(true).await().token
                return Result.Success(token)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().run {
                    recordException(e)
                }
                L.error("AndroidAppCheck", "getToken exception: ${e.message} (shouldRetry:${shouldRetry(e)}) (isNonActionable: ${isNonActionable(e)})", e)
                // Rethrowing lets coroutine cancellation propagate. On the JVM, the kotlinx
                // coroutines CancellationException is this same class.
                if (e is CancellationException) {
                    throw e
                }
                if (isGpsOrGptError(e)) {
                    return Result.Failure(true,
                        isGooglePlayServicesError(e),
                        isGooglePlayStoreError(e),
                        e.message ?: ""
                    )
                } else if (shouldRetry(e)) {
                    delay(delay)
                    // The delay grows by a random 50 to 100 percent after each wait. Starting from
                    // 2000 ms, the waits are 2000, then 3000 to 4000, then 4500 to 8000 ms. After
                    // the third wait, retryCount reaches 3 and the loop exits without another
                    // attempt.
                    delay += ((1 + Random.nextDouble()) * BACKOFF_FACTOR * delay).roundToLong()
                    retryCount++
                } else {
                    // Both the non-actionable codes and unknown exceptions end in a Failure with
                    // isGpsOrGptError false.
                    if (isNonActionable(e)) {
                        return Result.Failure(false, message = e.message ?: "")
                    }
                    // Unknown error
                    return Result.Failure(false, message = e.message ?: "")
                }
            }
        }

        // This line is reached when either the retry count or the time window runs out.
        return Result.Failure(false, message = "Failed to fetch App Check token after $MAX_RETRIES retries")
    }

    /**
     * This check decides whether the Failure is flagged as Play-related and returned at once
     * without a retry.
     */
    private fun isGpsOrGptError(e: Exception): Boolean {
        return isGooglePlayServicesError(e) || isGooglePlayStoreError(e)
    }

    private fun isGooglePlayServicesError(e: Exception): Boolean {
        return e is IntegrityServiceException &&
                (e.errorCode == -6 || e.errorCode == -15)
    }

    private fun isGooglePlayStoreError(e: Exception): Boolean {
        return e is IntegrityServiceException &&
                (e.errorCode == -9 || e.errorCode == -14 || e.errorCode == -4 || e.errorCode == -2 || e.errorCode == -1)
    }

    private fun isNonActionable(e: Exception): Boolean {
        return e is IntegrityServiceException &&
                (e.errorCode == 0 || e.errorCode == -5 || e.errorCode == -7 || e.errorCode == -16 || e.errorCode == -10 || e.errorCode == -11 || e.errorCode == -13)
    }

    /**
     * The message check matches any exception type, not only integrity errors.
     */
    private fun shouldRetry(e: Exception): Boolean {
        return (e is IntegrityServiceException && (e.errorCode == -100 || e.errorCode == -12 || e.errorCode == -8 || e.errorCode == -3))
                || (e.message ?: "").contains("Too many attempts.")
    }

    /**
     * isGpsError and isGptError are set only on the Play-related branch. Every other Failure
     * leaves both false.
     */
    sealed interface Result {
        class Failure(val isGpsOrGptError: Boolean,
                      val isGpsError: Boolean = false,
                      val isGptError: Boolean = false,
                      val message: String) : Result
        class Success(val token: String) : Result
    }
}
