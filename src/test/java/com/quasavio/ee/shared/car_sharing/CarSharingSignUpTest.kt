/*
 * Tests the car-sharing sign-up use case in two areas. The first is its per-step form checks,
 * which report every failing field of a step in one Input error. The second is its sign-up call,
 * where a repository failure becomes either the server's message or Unknown. The use case gets a
 * repository stub whose sign-up only fails with a chosen throwable, and an account repository
 * proxy that throws on any call. A test therefore fails at once if the use case reaches for
 * anything else.
 */
package com.quasavio.ee.shared.car_sharing

import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import com.quasavio.ee.shared.car_sharing.domain.model.AccountAddress
import com.quasavio.ee.shared.car_sharing.domain.model.AccountDriversLicense
import com.quasavio.ee.shared.car_sharing.domain.model.AccountPersonalInfo
import com.quasavio.ee.shared.car_sharing.domain.model.BookingsSummary
import com.quasavio.ee.shared.car_sharing.domain.model.Car
import com.quasavio.ee.shared.car_sharing.domain.repository.CarSharingRepository
import com.quasavio.ee.shared.car_sharing.domain.use_case.SignUpToAutoleviUseCase
import com.quasavio.ee.shared.car_sharing.domain.use_case.SignUpToAutoleviUseCase.InputError
import com.quasavio.ee.shared.car_sharing.domain.use_case.SignUpToAutoleviUseCase.Result
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.domain.model.Country
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.domain.use_case.IsValidEmailUseCase
import io.ktor.http.HttpStatusCode
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.test.runTest
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Test

class CarSharingSignUpTest {

    /** Answers sign-up with the given failure; nothing else is called by the use case. */
    private class FailingSignUp(val error: Throwable) : CarSharingRepository {
        /**
         * The flows are empty and every other member throws through error, so signUpToAutolevi is
         * the only member that yields a value.
         */
        override val bookingsSummary: Flow<BookingsSummary> = emptyFlow()
        override val accountVerificationJustCompleted: Flow<Boolean> = emptyFlow()
        override suspend fun syncAutoleviAccount(email: String, password: String) = error("unused")
        override suspend fun refreshBookingsSummary() = error("unused")
        override suspend fun searchCars(corner1: LatLng, corner2: LatLng, startDate: LocalDateTime, endDate: LocalDateTime): kotlin.Result<List<Car>> = error("unused")
        override fun setAccountVerificationJustCompleted(justCompleted: Boolean) = error("unused")
        /**
         * The failure wraps the throwable the test passed in, so the use case sees exactly that
         * RemoteApiError or exception.
         */
        override suspend fun signUpToAutolevi(personalInfo: AccountPersonalInfo, address: AccountAddress, driversLicense: AccountDriversLicense) =
            kotlin.Result.failure<Long>(error)
    }

    /**
     * A JDK dynamic proxy implements every AccountRepository method with one handler that throws
     * with the method's name, so any call fails the test and names the culprit.
     */
    private val noAccount = Proxy.newProxyInstance(AccountRepository::class.java.classLoader, arrayOf(AccountRepository::class.java)) { _, m, _ ->
        error("unused: ${m.name}")
    } as AccountRepository

    /**
     * The default failure is a plain IllegalStateException; it suits the form-check test, which
     * never calls signUp.
     */
    private fun useCase(error: Throwable = IllegalStateException()) = SignUpToAutoleviUseCase(FailingSignUp(error), noAccount, IsValidEmailUseCase)

    private val estonia = Country("EE", "Estonia", "372")
    /**
     * A fully valid fixture; the copies below blank chosen fields to provoke each error.
     */
    private val person = AccountPersonalInfo("Mari", "Maasikas", LocalDate(1990, 1, 2), "49001020000", "mari@example.com", "+3725551234")
    private val address = AccountAddress(estonia, "Tallinn", "Pikk", "1", "")
    private val license = AccountDriversLicense("ET123", LocalDate(2030, 1, 1), estonia)

    @Test
    fun formChecksReportEveryFailingFieldOfTheStep() {
        val signUp = useCase()
        assertEquals(Result.Success, signUp.validatePersonalInfo(person))
        // The errors are listed in the order of the constructor arguments. A first name of one
        // space counts as missing, just like the empty last name, and "mari@" fails the format
        // check. The empty last argument adds no error.
        assertEquals(
            Result.Error.Input(listOf(InputError.FirstName, InputError.LastName, InputError.DateOfBirth, InputError.IdNumber, InputError.EmailFormat)),
            signUp.validatePersonalInfo(AccountPersonalInfo(" ", "", null, "", "mari@", "")),
        )
        // An empty apartment passes, so that field is optional.
        assertEquals(Result.Success, signUp.validateAddress(address.copy(apartment = "")))
        // A street of a single space is rejected like the empty city and house, so blank text
        // counts as missing.
        assertEquals(
            Result.Error.Input(listOf(InputError.City, InputError.Street, InputError.House)),
            signUp.validateAddress(address.copy(city = "", street = " ", house = "")),
        )
        assertEquals(Result.Success, signUp.validateDriversLicense(license))
        // A null expiry date and a null country are each reported, next to the empty number.
        assertEquals(
            Result.Error.Input(listOf(InputError.DriverLicenseNumber, InputError.DriverLicenseExpiryDate, InputError.DriverLicenseCountry)),
            signUp.validateDriversLicense(AccountDriversLicense("", null, null)),
        )
    }

    /**
     * A 422 client error hands its errorMessage through as Result.Error.Response. A 403 that also
     * carries a message still becomes Unknown, so only the unprocessable case shows server text.
     */
    @Test
    fun onlyA422PassesTheServerMessageOn() = runTest {
        val invalid = RemoteApiError.ClientOrigin(HttpStatusCode.UnprocessableEntity, errorMessage = "Personal code must have 11 digits", isUnprocessableEntity = true)
        assertEquals(Result.Error.Response("Personal code must have 11 digits"), useCase(invalid).signUp(person, address, license))

        val forbidden = RemoteApiError.ClientOrigin(HttpStatusCode.Forbidden, errorMessage = "Forbidden", isForbidden = true)
        assertEquals(Result.Error.Unknown, useCase(forbidden).signUp(person, address, license))
    }
}
