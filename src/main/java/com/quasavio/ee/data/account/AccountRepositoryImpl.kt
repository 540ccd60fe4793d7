/*
 * Wraps the shared account repository to sign out, sync the device location and send pong replies,
 * reducing each outcome to a Boolean. Location sync and pong sending repeat a failing call with
 * separate retry limits per error kind from RetryConfig.default. Between attempts they wait a
 * delay that starts at 200 ms and doubles after each retry. Two in-memory flags track location
 * sync, and signOut resets both.
 */
package com.quasavio.ee.data.account

import com.quasavio.ee.AppComponent
import com.quasavio.ee.data.entity.LocationEntity
import com.quasavio.ee.manager.SharedPrefsManager
import com.quasavio.ee.shared.account.domain.repository.AccountRepository as SharedAccountRepository
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.domain.repository.CoreRepository
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.util.log.L
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class AccountRepositoryImpl(
    private val repository: SharedAccountRepository,
    private val prefsManager: SharedPrefsManager
) : AccountRepository {

    companion object {
        private const val TAG = "AccountRepository"
        private const val KEY_PHONE_NUMBER = "prefs.user.USER_TELEPHONE"
        private const val KEY_PIN_CODE = "prefs.user.USER_CODE_STR"
        private const val KEY_PIN_CODE_REQUESTED = "prefs.user.IS_CODE_SENT"
    }

    /**
     * Plain in-memory flags, so each new instance starts with both false; locationSynced stays
     * true after a success until signOut.
     */
    private var locationSyncInProgress: Boolean = false
    private var locationSynced: Boolean = false

    init {
        removeLegacyCredentials()
    }

    override val isLocationSynced: Boolean
        get() = locationSynced

    override val isLocationSyncInProgress: Boolean
        get() = locationSyncInProgress

    /**
     * Always returns true; the shared logout runs first, then preferences are cleared and both
     * flags are reset.
     */
    override suspend fun signOut(): Boolean {
        L.d(TAG, "signOut")
        repository.logout()
        prefsManager.clear()
        locationSynced = false
        locationSyncInProgress = false
        return true
    }

    override suspend fun syncLocation(location: LocationEntity): Boolean {
        // Set before the first request so callers see the sync as running through all retries; the
        // finally block clears it on success, on failure or when an exception is thrown.
        locationSyncInProgress = true
        try {
        val config = RetryConfig.default
        var delayMs = 200L
        var networkRetries = 0
        var tooManyRequestsRetries = 0
        var serverErrorRetries = 0
        var result = repository.syncLocation(LatLng(location.lat, location.lng))
        // Retries with exponential backoff on network, rate-limit and server errors
        while (!result.isSuccess) {
            val error = result.exceptionOrNull()
            if (error != null) {
                // Cancellation ends the loop at once without waiting, so the method returns false.
                if (error is CancellationException) break
                if (error is NetworkingError) {
                    // The counter is checked before it is incremented, so a limit of 2 allows 2
                    // retries, or 3 attempts in all.
                    if (networkRetries == config.retriesOnNetworkError) break
                    networkRetries++
                } else if (error is RemoteApiError.ClientOrigin) {
                    // Client-side errors stop the loop unless they are flagged as too many
                    // requests.
                    if (!error.isTooManyRequests || tooManyRequestsRetries == config.retriesOnTooManyRequests) break
                    tooManyRequestsRetries++
                } else {
                    // Only RemoteSystem errors with status 500 or above are retried; a
                    // RemoteSystem status below 500, or any other error type, ends the loop.
                    if (error !is RemoteApiError.RemoteSystem ||
                        error.status.value < HttpStatusCode.InternalServerError.value ||
                        serverErrorRetries == config.retriesOnServerError
                    ) break
                    serverErrorRetries++
                }
            }
            // All error kinds share one delay: retries wait 200, 400 and 800 ms, so three retries
            // add 1400 ms in total.
            delay(delayMs)
            delayMs *= 2
            result = repository.syncLocation(LatLng(location.lat, location.lng))
        }
        if (result.isSuccess) {
            locationSynced = true
        }

        return result.isSuccess
        } finally {
            locationSyncInProgress = false
        }
    }

    override suspend fun sendPong(taskId: Long, action: String): Boolean {
        // Without a stored username, no request is made and false is returned.
        val username = repository.username ?: return false

        // CoreRepository is looked up from the Koin root scope on every call instead of being
        // injected.
        val coreRepository: CoreRepository = AppComponent.koin.scopeRegistry.rootScope.get(
            clazz = CoreRepository::class,
        )
        val config = RetryConfig.default
        var delayMs = 200L
        var networkRetries = 0
        var tooManyRequestsRetries = 0
        var serverErrorRetries = 0
        var result = coreRepository.sendPong(
            action = action,
            clientUsername = username,
            taskId = taskId
        )
        // Retries with exponential backoff on network, rate-limit and server errors
        while (!result.isSuccess) {
            val error = result.exceptionOrNull()
            if (error != null) {
                if (error is CancellationException) break
                if (error is NetworkingError) {
                    if (networkRetries == config.retriesOnNetworkError) break
                    networkRetries++
                } else if (error is RemoteApiError.ClientOrigin) {
                    if (!error.isTooManyRequests || tooManyRequestsRetries == config.retriesOnTooManyRequests) break
                    tooManyRequestsRetries++
                } else {
                    if (error !is RemoteApiError.RemoteSystem ||
                        error.status.value < HttpStatusCode.InternalServerError.value ||
                        serverErrorRetries == config.retriesOnServerError
                    ) break
                    serverErrorRetries++
                }
            }
            delay(delayMs)
            delayMs *= 2
            result = coreRepository.sendPong(
                action = action,
                clientUsername = username,
                taskId = taskId
            )
        }
        return result.isSuccess
    }

    /**
     * Called from init, so the phone number, PIN code and PIN-requested keys are deleted each time
     * an instance is built.
     */
    private fun removeLegacyCredentials() {
        L.d(TAG, "removeLegacyCredentials")
        prefsManager.remove(KEY_PHONE_NUMBER)
        prefsManager.remove(KEY_PIN_CODE)
        prefsManager.remove(KEY_PIN_CODE_REQUESTED)
    }
}
