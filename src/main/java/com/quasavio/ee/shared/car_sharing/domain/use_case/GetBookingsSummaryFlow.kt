/*
 * Returns the repository's bookings summary stream as is. New values appear after a refresh
 * through RefreshBookingsSummaryUseCase.
 */
package com.quasavio.ee.shared.car_sharing.domain.use_case

import com.quasavio.ee.shared.car_sharing.domain.model.BookingsSummary
import com.quasavio.ee.shared.car_sharing.domain.repository.CarSharingRepository

import kotlinx.coroutines.flow.Flow

class GetBookingsSummaryFlow(
    private val repository: CarSharingRepository
) {

    operator fun invoke(): Flow<BookingsSummary> =
        repository.bookingsSummary
}
