/*
 * Implements the car sharing repository on top of CarSharingApi: it searches cars, syncs or
 * registers an Autolevi account, and keeps two pieces of in-memory state. Each network method
 * builds a request DTO from domain values and calls the API inside try/catch. It wraps the outcome
 * in a Result, with errors passed through ManagedException.transform, logs success or failure, and
 * returns without throwing unless the coroutine is cancelled. The verification flag and the
 * bookings summary live in MutableStateFlows owned by this instance. Callers read them through
 * read-only Flow properties and change them only through setAccountVerificationJustCompleted and
 * refreshBookingsSummary, so the summary stays empty until a refresh has run.
 */
package com.quasavio.ee.shared.car_sharing.data.repository

import co.touchlab.kermit.Logger

import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import com.quasavio.ee.shared.car_sharing.data.api.AddressBodyDTO
import com.quasavio.ee.shared.car_sharing.data.api.CarDTO
import com.quasavio.ee.shared.car_sharing.data.api.CarSearchBodyDTO
import com.quasavio.ee.shared.car_sharing.data.api.CarSharingApi
import com.quasavio.ee.shared.car_sharing.data.api.DriversLicenseBodyDTO
import com.quasavio.ee.shared.car_sharing.data.api.SignUpToAutoleviRequestBodyDTO
import com.quasavio.ee.shared.car_sharing.data.api.SyncAutoleviAccountRequestBodyDTO
import com.quasavio.ee.shared.car_sharing.data.mapper.toCar
import com.quasavio.ee.shared.car_sharing.domain.model.AccountAddress
import com.quasavio.ee.shared.car_sharing.domain.model.AccountDriversLicense
import com.quasavio.ee.shared.car_sharing.domain.model.AccountPersonalInfo
import com.quasavio.ee.shared.car_sharing.domain.model.BookingGroup
import com.quasavio.ee.shared.car_sharing.domain.model.BookingStatus
import com.quasavio.ee.shared.car_sharing.domain.model.BookingsSummary
import com.quasavio.ee.shared.car_sharing.domain.model.Car
import com.quasavio.ee.shared.car_sharing.domain.repository.CarSharingRepository
import com.quasavio.ee.shared.core.data.ManagedException
import com.quasavio.ee.shared.core.data.getApiResLog
import com.quasavio.ee.shared.core.data.mapper.toLatLngBodyDTO
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.util.formatYYYYMMDD
import com.quasavio.ee.shared.core.util.toApiValue

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.LocalDateTime

internal class CarSharingRepositoryImpl(
    private val accountRepository: AccountRepository,
    private val api: CarSharingApi,
    private val log: Logger,
) : CarSharingRepository {
    /**
     * Starts false. As a StateFlow, it hands its latest value to each new collector and skips a
     * value equal to the current one.
     */
    private var isAccountVerificationJustCompleted = MutableStateFlow(false)

    /**
     * Holds an empty summary until refreshBookingsSummary replaces it. No other method in this
     * class writes to it.
     */
    private val _bookingsSummary = MutableStateFlow(BookingsSummary(emptyList()))

    override suspend fun searchCars(
        corner1: LatLng,
        corner2: LatLng,
        startDate: LocalDateTime,
        endDate: LocalDateTime,
    ): Result<List<Car>> {
        log.i { "searching car sharing cars" }

        // Any exception from building the request or from the API call becomes a failed Result.
        // This keeps the method from throwing to its caller for ordinary errors.
        val carsResult: Result<List<CarDTO>> = try {
            val request = CarSearchBodyDTO(
                viewport = CarSearchBodyDTO.Viewport(
                    corner1 = corner1.toLatLngBodyDTO(6),
                    corner2 = corner2.toLatLngBodyDTO(6),
                ),
                expand = "id,web_address,lat,lng,address,thumbnail_url,gallery,brand,model,make_year,rating,car_type,fuel_type,gearbox_type,daily_price",
                filters = CarSearchBodyDTO.Filters(
                    availability = CarSearchBodyDTO.Filters.Availability(
                        startDate = startDate.toApiValue(),
                        endDate = endDate.toApiValue(),
                    )
                )
            )

            val response = api.searchCars(request)

            Result.success(response.cars)
        } catch (e: Throwable) {
            // cancellation has to propagate to the caller
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }

        // Cars whose toCar returns null are dropped, and an exception thrown inside toCar turns
        // the Result into a failure. For example, 10 DTOs with 2 unmappable ones give a success
        // holding 8 cars.
        val result = carsResult.mapCatching { cars ->
            cars.mapNotNull { it.toCar() }
        }

        if (result.isSuccess) {
            // getOrThrow cannot throw here because the isSuccess check guards it.
            log.i { "successfully found ${result.getOrThrow().size} car sharing cars" }
        }

        result.onFailure { error ->
            log.e { "failed to find car sharing cars: ${error.getApiResLog()}" }
        }

        return result
    }

    override suspend fun syncAutoleviAccount(email: String, password: String): Result<Long> {
        log.i { "syncing account" }

        val result: Result<Long> = try {
            val request = SyncAutoleviAccountRequestBodyDTO(
                username = email,
                password = password,
            )

            val response = api.syncAutoleviAccount(request)

            // On success the caller receives only wpUserId from the response. Nothing is stored in
            // this repository.
            Result.success(response.wpUserId)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }

        if (result.isSuccess) {
            log.i { "successfully synced to Autolevi account" }
        }

        result.onFailure { error ->
            log.e { "failed to sync to Autolevi account: ${error.getApiResLog()}" }
        }

        return result
    }

    override val accountVerificationJustCompleted: Flow<Boolean> get() {
        return isAccountVerificationJustCompleted
    }

    /**
     * update with a constant lambda just sets the value. Passing the current value again emits
     * nothing new to collectors of accountVerificationJustCompleted.
     */
    override fun setAccountVerificationJustCompleted(justCompleted: Boolean) {
        log.i { "changing account verification just completed to $justCompleted" }

        isAccountVerificationJustCompleted.update { justCompleted }
    }

    override suspend fun signUpToAutolevi(
        personalInfo: AccountPersonalInfo,
        address: AccountAddress,
        driversLicense: AccountDriversLicense,
    ): Result<Long> {
        log.i { "registering Autolevi account" }

        val result: Result<Long> = try {
            val request = SignUpToAutoleviRequestBodyDTO(
                firstName = personalInfo.firstName,
                lastName = personalInfo.lastName,
                idNumber = personalInfo.idNumber,
                dateOfBirth = personalInfo.dateOfBirth?.formatYYYYMMDD() ?: "",
                email = personalInfo.email,
                phone = personalInfo.phone,
                address = AddressBodyDTO(
                    countryCode = address.country.code,
                    city = address.city,
                    street = address.street,
                    house = address.house,
                    apartment = address.apartment,
                ),
                driversLicense = DriversLicenseBodyDTO(
                    number = driversLicense.number,
                    expiryDate = driversLicense.expiryDate?.formatYYYYMMDD() ?: "",
                    countryCode = driversLicense.country?.code ?: "",
                )
            )

            val response = api.signUpToAutolevi(request)

            Result.success(response.wpUserId)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }

        if (result.isSuccess) {
            log.i { "successfully registered Autolevi account" }
        }

        result.onFailure { error ->
            log.e { "failed to register Autolevi account: ${error.getApiResLog()}" }
        }

        return result
    }

    override val bookingsSummary: Flow<BookingsSummary> get() {
        return _bookingsSummary
    }

    override suspend fun refreshBookingsSummary() {
        log.i { "refreshing bookings summary" }

        // A failed profile load gives null through getOrNull, so it is treated the same as an
        // unlinked account and yields an empty summary instead of an error.
        val profile = accountRepository.getProfile().getOrNull()
        // only accounts linked to Autolevi have bookings
        val groups = if (profile?.autoleviWpUserId == null) {
            emptyList()
        } else {
            // The summary is built locally without any API call. A linked account gets one
            // BookingGroup of status GENERAL.
            listOf(BookingGroup(BookingStatus.GENERAL, 1))
        }
        // The whole summary is replaced, so collectors of bookingsSummary receive the new group
        // list as one value.
        _bookingsSummary.update {
            BookingsSummary(groups)
        }
    }
}
