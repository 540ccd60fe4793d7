/*
 * Exposes the trip repository's event stream by returning the Flow from TripRepository.events
 * without changing it.
 */
package com.quasavio.ee.shared.trip.domain.use_case

import com.quasavio.ee.shared.trip.domain.model.TripEvent
import com.quasavio.ee.shared.trip.domain.repository.TripRepository
import kotlinx.coroutines.flow.Flow

class GetTripEventsFlow(
    private val repository: TripRepository
) {

    operator fun invoke(): Flow<TripEvent> {
        return repository.events()
    }
}
