/*
 * Returns the repository's last contract ride reason data for a company id, or null when the
 * repository returns none.
 */
package com.quasavio.ee.shared.trip.domain.use_case

import com.quasavio.ee.shared.trip.domain.model.RideReasonData
import com.quasavio.ee.shared.trip.domain.repository.TripRepository

class GetLastContractRideReasonUseCase(
    private val repository: TripRepository
) {
    operator fun invoke(companyId: Long): RideReasonData? {
        return repository.lastContractRideReason(companyId)
    }
}
