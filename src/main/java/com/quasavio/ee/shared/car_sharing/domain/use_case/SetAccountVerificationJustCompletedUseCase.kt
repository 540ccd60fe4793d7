/*
 * Passes a Boolean straight to the repository, recording whether account verification has just
 * completed.
 */
package com.quasavio.ee.shared.car_sharing.domain.use_case

import com.quasavio.ee.shared.car_sharing.domain.repository.CarSharingRepository

class SetAccountVerificationJustCompletedUseCase(
    private val repository: CarSharingRepository,
) {
    operator fun invoke(justCompleted: Boolean) {
        repository.setAccountVerificationJustCompleted(justCompleted)
    }
}
