/*
 * Exposes the repository's flag saying account verification just finished, with no transformation.
 */
package com.quasavio.ee.shared.car_sharing.domain.use_case

import com.quasavio.ee.shared.car_sharing.domain.repository.CarSharingRepository

import kotlinx.coroutines.flow.Flow

class GetAccountVerificationJustCompletedFlow(
    private val repository: CarSharingRepository
) {
    operator fun invoke(): Flow<Boolean> =
        repository.accountVerificationJustCompleted
}
