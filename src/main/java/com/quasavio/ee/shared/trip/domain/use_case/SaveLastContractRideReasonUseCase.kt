/*
 * Saves ride reason data under a company id by handing both straight to TripRepository, with no
 * checks and no result.
 */
package com.quasavio.ee.shared.trip.domain.use_case

import com.quasavio.ee.shared.trip.domain.model.RideReasonData
import com.quasavio.ee.shared.trip.domain.repository.TripRepository

class SaveLastContractRideReasonUseCase(
    private val repository: TripRepository
) {
    operator fun invoke(companyId: Long, data: RideReasonData) {
        repository.saveLastContractRideReason(companyId, data)
    }
}
