/*
 * Hands the share-location onboarding finish step straight to the trip repository and returns its
 * result.
 */
package com.quasavio.ee.shared.trip.domain.use_case

import com.quasavio.ee.shared.trip.domain.repository.TripRepository

class FinishShareLocationOnboarding(private val repository: TripRepository) {
    operator fun invoke() = repository.finishShareLocationOnboarding()
}
