/*
 * Syncs an Autolevi account from an email and password. Inputs are checked locally first, then the
 * repository sync is retried with doubling delays on network, too-many-requests and server errors,
 * each kind under its own cap from RetryConfig.default. A returned user id is stored through the
 * account repository, and any final failure message is mapped to a credentials, input or unknown
 * error.
 */
package com.quasavio.ee.shared.car_sharing.domain.use_case

import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import com.quasavio.ee.shared.car_sharing.domain.repository.CarSharingRepository
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.domain.use_case.IsValidEmailUseCase
import com.quasavio.ee.shared.core.util.RetryConfig
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class SyncAutoleviAccountUseCase(
    private val repository: CarSharingRepository,
    private val accountRepository: AccountRepository,
    private val isValidEmailUseCase: IsValidEmailUseCase
) {
    sealed interface Result {
        object Success : Result

        sealed interface Error : Result {
            object Unknown : Error
            object Credentials : Error
            data class Input(val errors: List<InputError>) : Error {
                constructor(vararg errors: InputError) : this(errors.toList())
            }
        }
    }

    sealed interface InputError {
        object EmailFormat : InputError
        object PasswordBlank : InputError
    }

    suspend operator fun invoke(email: String, password: String): Result {
        // Validate the credentials format
        validateInputs(email, password)?.let { inputError -> return inputError }

        // Sync an autolevi account, retrying with exponential backoff
        val config = RetryConfig.default
        var attempt = 0
        var networkErrorRetries = 0
        var tooManyRequestsRetries = 0
        var serverErrorRetries = 0
        // One delay is shared by all error kinds and doubles after each retry (200, 400, 800 ms),
        // so two network errors followed by a third attempt wait 600 ms in total.
        var delayMillis = 200L
        attempt++
        var syncAutoleviAccountResult = repository.syncAutoleviAccount(email, password)
        while (syncAutoleviAccountResult.isFailure) {
            val error = syncAutoleviAccountResult.exceptionOrNull()
            if (error != null) {
                // A cancelled call ends the loop at once and goes on to the failure mapping below
                // instead of being retried.
                if (error is CancellationException) break
                when (error) {
                    is NetworkingError -> {
                        // Each error kind has its own counter, so network retries don't use up the
                        // server-error allowance.
                        if (networkErrorRetries == config.retriesOnNetworkError) break
                        networkErrorRetries++
                    }
                    is RemoteApiError.ClientOrigin -> {
                        // Other client errors are final; only too-many-requests is retried.
                        if (!error.isTooManyRequests ||
                            tooManyRequestsRetries == config.retriesOnTooManyRequests
                        ) break
                        tooManyRequestsRetries++
                    }
                    else -> {
                        // Only remote-system errors with status 500 or above are retried. For
                        // example, a 503 loops, while a RemoteSystem 404 or any other exception
                        // type stops the loop.
                        if (error !is RemoteApiError.RemoteSystem ||
                            error.status.value < HttpStatusCode.InternalServerError.value ||
                            serverErrorRetries == config.retriesOnServerError
                        ) break
                        serverErrorRetries++
                    }
                }
            }
            delay(delayMillis)
            delayMillis *= 2
            attempt++
            syncAutoleviAccountResult = repository.syncAutoleviAccount(email, password)
        }

        // Handle sync autolevi account failure
        syncAutoleviAccountResult.onFailure { syncAutoleviAccountError ->
            val syncAutoleviAccountErrorMessage = syncAutoleviAccountError.message ?: ""
            // Returning inside onFailure leaves invoke, so the success block below runs only for a
            // successful result.
            return handleSyncAccountError(syncAutoleviAccountErrorMessage)
        }

        // Handle sync autolevi account success
        syncAutoleviAccountResult.onSuccess { userId ->
            return try {
                // A failure while storing the id goes through the same message matching as sync
                // failures.
                accountRepository.updateAutoleviUserId(userId)
                Result.Success
            } catch (throwable: Throwable) {
                val throwableMessage = throwable.message ?: ""
                return handleSyncAccountError(throwableMessage)
            }
        }

        // Default return statement
        return Result.Error.Unknown
    }

    /**
     * Matches by substring of the error message, so an empty or unmatched message gives Unknown. A
     * server complaint about an empty username is reported as EmailFormat.
     */
    private fun handleSyncAccountError(syncAutoleviAccountErrorMessage: String): Result.Error =
        when {
            syncAutoleviAccountErrorMessage.contains("User not found, check username and password") ->
                Result.Error.Credentials
            syncAutoleviAccountErrorMessage.contains("Validation failed: \"username\" is not allowed to be empty") ->
                Result.Error.Input(InputError.EmailFormat)
            syncAutoleviAccountErrorMessage.contains("Validation failed: \"password\" is not allowed to be empty") ->
                Result.Error.Input(InputError.PasswordBlank)
            else -> Result.Error.Unknown
        }

    private fun validateInputs(
        email: String,
        password: String
    ): Result.Error.Input? {
        // Both checks always run, so an invalid email together with a blank password yields one
        // Input error listing both.
        val inputErrors = buildList {
            if (!isValidEmailUseCase(email)) {
                add(InputError.EmailFormat)
            }
            if (password.isBlank()) {
                add(InputError.PasswordBlank)
            }
        }
        // Null means the inputs passed and invoke goes on to the network call.
        return inputErrors.takeIf { it.isNotEmpty() }
            ?.let { Result.Error.Input(it) }
    }
}
