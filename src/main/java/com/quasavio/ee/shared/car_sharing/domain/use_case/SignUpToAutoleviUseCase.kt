/*
 * Signs a user up for car sharing through the repository, retrying failed calls, then stores the
 * returned user id on the account and maps the outcome to a sealed Result. signUp is the network
 * path, and any failure from either step ends in handleSignUpError. The three validate methods
 * check one form section each, locally, and return Success or an Input error listing every failed
 * field; signUp itself never calls them.
 */
package com.quasavio.ee.shared.car_sharing.domain.use_case

import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import com.quasavio.ee.shared.car_sharing.domain.model.AccountAddress
import com.quasavio.ee.shared.car_sharing.domain.model.AccountDriversLicense
import com.quasavio.ee.shared.car_sharing.domain.model.AccountPersonalInfo
import com.quasavio.ee.shared.car_sharing.domain.repository.CarSharingRepository
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.domain.use_case.IsValidEmailUseCase
import com.quasavio.ee.shared.core.util.RetryConfig

import io.ktor.http.HttpStatusCode

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

class SignUpToAutoleviUseCase(
    private val repository: CarSharingRepository,
    private val accountRepository: AccountRepository,
    private val isValidEmail: IsValidEmailUseCase,
) {

    /**
     * Success, or an Error: Input carries the failed fields, Response a server message, and
     * Unknown covers everything else.
     */
    sealed interface Result {

        object Success : Result

        sealed interface Error : Result {

            data class Input(
                val errors: List<InputError>,
            ) : Error

            data class Response(
                val message: String,
            ) : Error

            object Unknown : Error
        }
    }

    /**
     * One marker per form field, so a caller can flag each field separately.
     */
    sealed interface InputError {

        object FirstName : InputError

        object LastName : InputError

        object DateOfBirth : InputError

        object IdNumber : InputError

        object EmailFormat : InputError

        object City : InputError

        object Country : InputError

        object Street : InputError

        object House : InputError

        object DriverLicenseNumber : InputError

        object DriverLicenseExpiryDate : InputError

        object DriverLicenseCountry : InputError
    }

    suspend fun signUp(
        personalInfo: AccountPersonalInfo,
        address: AccountAddress,
        driversLicense: AccountDriversLicense,
    ): Result {
        val retryConfig = RetryConfig.default
        var networkErrorRetries = 0
        var tooManyRequestsRetries = 0
        var serverErrorRetries = 0
        // The wait is shared across all error kinds and doubles after each retry: 200, 400, 800 ms
        // and so on.
        var delayMillis = 200L
        var result = repository.signUpToAutolevi(
            personalInfo = personalInfo,
            address = address,
            driversLicense = driversLicense,
        )
        // Retries with exponential backoff, with separate limits per kind of error.
        while (!result.isSuccess) {
            val error = result.exceptionOrNull()
            if (error != null) {
                // A cancelled call is not retried; the failed result falls through to the fold
                // below.
                if (error is CancellationException) {
                    break
                }
                if (error is NetworkingError) {
                    // The counter holds retries already made, so a limit of 3 allows three retries
                    // and stops on the fourth network failure; a limit of 0 stops at once.
                    if (networkErrorRetries == retryConfig.retriesOnNetworkError) {
                        break
                    }
                    networkErrorRetries++
                } else if (error is RemoteApiError.ClientOrigin) {
                    // Client errors other than too-many-requests are never retried.
                    if (!error.isTooManyRequests || tooManyRequestsRetries == retryConfig.retriesOnTooManyRequests) {
                        break
                    }
                    tooManyRequestsRetries++
                } else {
                    // Any other error is retried only if it is a RemoteSystem error with a status
                    // of 500 or above, such as 503. The three counters are separate, so the call
                    // can run up to the sum of all three limits plus one time.
                    if (error !is RemoteApiError.RemoteSystem ||
                        error.status.value < HttpStatusCode.InternalServerError.value ||
                        serverErrorRetries == retryConfig.retriesOnServerError
                    ) {
                        break
                    }
                    serverErrorRetries++
                }
            }
            delay(delayMillis)
            delayMillis *= 2
            result = repository.signUpToAutolevi(
                personalInfo = personalInfo,
                address = address,
                driversLicense = driversLicense,
            )
        }
        // mapCatching passes the sign-up's success value to updateAutoleviUserId; an exception
        // thrown there also becomes a failure and reaches handleSignUpError.
        return result
            .mapCatching { accountRepository.updateAutoleviUserId(it) }
            .fold(
                onSuccess = { Result.Success },
                onFailure = { handleSignUpError(it) },
            )
    }

    private fun handleSignUpError(throwable: Throwable): Result.Error {
        // A throwable without a message gives Unknown, even for a 422 status.
        val message = throwable.message ?: return Result.Error.Unknown
        // Only a 422 RemoteApiError passes the server's message on to the caller.
        return if (throwable is RemoteApiError && throwable.status == HttpStatusCode.UnprocessableEntity) {
            Result.Error.Response(message)
        } else {
            Result.Error.Unknown
        }
    }

    fun validatePersonalInfo(personalInfo: AccountPersonalInfo): Result {
        // Every failing check is collected, in check order. For example, a blank first and last
        // name gives Input([FirstName, LastName]).
        val errors = mutableListOf<InputError>()
        if (personalInfo.firstName.isBlank()) {
            errors.add(InputError.FirstName)
        }
        if (personalInfo.lastName.isBlank()) {
            errors.add(InputError.LastName)
        }
        if (personalInfo.dateOfBirth == null) {
            errors.add(InputError.DateOfBirth)
        }
        if (personalInfo.idNumber.isBlank()) {
            errors.add(InputError.IdNumber)
        }
        // Email format rules come from IsValidEmailUseCase.
        if (!isValidEmail(personalInfo.email)) {
            errors.add(InputError.EmailFormat)
        }
        return if (errors.isEmpty()) {
            Result.Success
        } else {
            Result.Error.Input(errors)
        }
    }

    fun validateAddress(address: AccountAddress): Result {
        val errors = mutableListOf<InputError>()
        // isBlank treats whitespace-only values as missing.
        if (address.city.isBlank()) {
            errors.add(InputError.City)
        }
        if (address.street.isBlank()) {
            errors.add(InputError.Street)
        }
        if (address.house.isBlank()) {
            errors.add(InputError.House)
        }
        return if (errors.isEmpty()) {
            Result.Success
        } else {
            Result.Error.Input(errors)
        }
    }

    fun validateDriversLicense(driversLicense: AccountDriversLicense): Result {
        val errors = mutableListOf<InputError>()
        if (driversLicense.number.isBlank()) {
            errors.add(InputError.DriverLicenseNumber)
        }
        // Expiry date and country only need to be present; the date is not compared with any other
        // date.
        if (driversLicense.expiryDate == null) {
            errors.add(InputError.DriverLicenseExpiryDate)
        }
        if (driversLicense.country == null) {
            errors.add(InputError.DriverLicenseCountry)
        }
        return if (errors.isEmpty()) {
            Result.Success
        } else {
            Result.Error.Input(errors)
        }
    }
}
