/*
 * Reports whether the share-location onboarding is done by asking TripRepository directly and
 * synchronously.
 */
package com.quasavio.ee.shared.trip.domain.use_case

import com.quasavio.ee.shared.trip.domain.repository.TripRepository

class IsShareLocationOnboardingDone(private val repository: TripRepository) {

    operator fun invoke(): Boolean {
        return repository.isShareLocationOnboardingDone()
    }
}
