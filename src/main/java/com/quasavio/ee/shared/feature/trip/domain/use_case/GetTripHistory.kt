package com.quasavio.ee.shared.feature.trip.domain.use_case

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.feature.trip.domain.model.TripHistoryItem
import com.quasavio.ee.shared.feature.trip.domain.model.toTripHistoryItem
import com.quasavio.ee.shared.feature.trip.domain.repository.TripRepository

class GetTripHistory(
    private val repository: TripRepository,
    private val log: Logger
) {
    suspend operator fun invoke(): Result<List<TripHistoryItem>> {
        log.d { "Get Trip History" }
        // Always fetched (its callers reload after a rating, a favourite or a delete); a failure
        // passes through unchanged, otherwise every item is converted.
        return repository.fetchTripHistory(refresh = true).map { it.map { it.toTripHistoryItem() } }
    }
}
