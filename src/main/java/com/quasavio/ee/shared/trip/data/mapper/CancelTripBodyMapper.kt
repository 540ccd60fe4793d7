package com.quasavio.ee.shared.trip.data.mapper

import com.quasavio.ee.shared.trip.data.api.dto.CancelTripBodyDTO
import com.quasavio.ee.shared.trip.domain.model.CancelReason
import com.quasavio.ee.shared.trip.domain.model.CancelTripParams

/**
 * Only the six listed reasons have ids 1–6; any other reason is sent as -1. A null message is sent
 * as ".".
 */
fun CancelTripParams.toBodyDTO(): CancelTripBodyDTO =
    CancelTripBodyDTO(
        reason = when (reason) {
            CancelReason.WrongAddress -> 1
            CancelReason.TakesTooLong -> 2
            CancelReason.PriceUnacceptable -> 3
            CancelReason.CarUnacceptable -> 4
            CancelReason.GotAnotherTaxi -> 5
            CancelReason.OrderedByMistake -> 6
            else -> -1
        },
        message = message ?: ".",
    )
