/*
 * Exposes the repository's trip history stream with each entry mapped to a list item model.
 */
package com.quasavio.ee.shared.feature.trip.domain.use_case

import com.quasavio.ee.shared.feature.trip.domain.model.TripHistoryItem
import com.quasavio.ee.shared.feature.trip.domain.model.toTripHistoryItem
import com.quasavio.ee.shared.feature.trip.domain.repository.TripRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class GetTripHistoryFlow(private val repository: TripRepository) {

    operator fun invoke(): Flow<List<TripHistoryItem>> {
        // Each emitted list is mapped as a whole, so order and size stay the same.
        return repository.getTripHistoryFlow().map { list ->
            list.map { it.toTripHistoryItem() }
        }
    }
}
