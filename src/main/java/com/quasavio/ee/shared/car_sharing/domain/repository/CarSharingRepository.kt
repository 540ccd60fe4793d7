/*
 * Declares the car sharing data source. It exposes two observable streams, the bookings summary
 * and a just-verified flag, and suspend calls to link or create an account, refresh the summary
 * and search cars. Reads come through the flows, while the calls report success or failure through
 * Kotlin Result.
 */
package com.quasavio.ee.shared.car_sharing.domain.repository

import com.quasavio.ee.shared.car_sharing.domain.model.AccountAddress
import com.quasavio.ee.shared.car_sharing.domain.model.AccountDriversLicense
import com.quasavio.ee.shared.car_sharing.domain.model.AccountPersonalInfo
import com.quasavio.ee.shared.car_sharing.domain.model.BookingsSummary
import com.quasavio.ee.shared.car_sharing.domain.model.Car
import com.quasavio.ee.shared.core.domain.model.LatLng

import kotlinx.coroutines.flow.Flow
import kotlinx.datetime.LocalDateTime

interface CarSharingRepository {

    val bookingsSummary: Flow<BookingsSummary>

    val accountVerificationJustCompleted: Flow<Boolean>

    suspend fun syncAutoleviAccount(
        email: String,
        password: String
    ): Result<Long>

    /**
     * Returns nothing, so callers see new data only through bookingsSummary.
     */
    suspend fun refreshBookingsSummary()

    /**
     * Searches within the area bounded by the two corner points for the given start and end times.
     */
    suspend fun searchCars(
        corner1: LatLng,
        corner2: LatLng,
        startDate: LocalDateTime,
        endDate: LocalDateTime
    ): Result<List<Car>>

    /**
     * Non-suspending setter that backs the accountVerificationJustCompleted stream.
     */
    fun setAccountVerificationJustCompleted(
        justCompleted: Boolean
    )

    suspend fun signUpToAutolevi(
        personalInfo: AccountPersonalInfo,
        address: AccountAddress,
        driversLicense: AccountDriversLicense
    ): Result<Long>
}
