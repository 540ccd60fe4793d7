/*
 * Asks the repository to reload the bookings summary, which then reaches observers of its flow.
 */
package com.quasavio.ee.shared.car_sharing.domain.use_case

import com.quasavio.ee.shared.car_sharing.domain.repository.CarSharingRepository

class RefreshBookingsSummaryUseCase(
    private val repository: CarSharingRepository
) {

    suspend operator fun invoke() {
        repository.refreshBookingsSummary()
    }
}
