/*
 * Logs and forwards a trip rating to the repository, multiplying the rating by 20 (a rating of 4
 * is sent as score 80) and sending a blank comment as null.
 */
package com.quasavio.ee.shared.feature.trip.domain.use_case

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.feature.trip.domain.repository.TripRepository

class RateTrip(
	private val repository: TripRepository,
	private val log: Logger,
) {
	class Params(
		val tripId: Long,
		val rating: Int,
		val comment: String?
	)

	suspend operator fun invoke(params: Params): Result<Unit> {
		log.d { "Rate Trip" }
		return repository.rateTrip(
			tripId = params.tripId,
			score = params.rating * 20,
			comment = params.comment?.takeIf { it.isNotBlank() }
		)
	}
}
