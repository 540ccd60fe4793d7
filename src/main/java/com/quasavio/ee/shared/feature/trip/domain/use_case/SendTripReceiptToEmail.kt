/*
 * Logs a debug message, then asks the repository to email the trip receipt and returns its Result
 * unchanged.
 */
package com.quasavio.ee.shared.feature.trip.domain.use_case

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.feature.trip.domain.repository.TripRepository

class SendTripReceiptToEmail(
	private val repository: TripRepository,
	private val log: Logger
) {
	suspend operator fun invoke(tripId: Long): Result<Unit> {
		log.d { "Send Trip Receipt To Email" }
		return repository.sendReceiptToEmail(tripId)
	}
}
