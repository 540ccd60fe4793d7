/*
 * Turns location sharing on or off by passing the flag straight to TripRepository.
 */
package com.quasavio.ee.shared.trip.domain.use_case

import com.quasavio.ee.shared.trip.domain.repository.TripRepository

class SetShareLocationOn(private val repository: TripRepository) {

    operator fun invoke(isOn: Boolean) {
        repository.setShareLocationOn(isOn)
    }
}
