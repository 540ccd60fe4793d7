/*
 * Turns the domain cancel parameters into the API body, mapping each reason to its DTO constant
 * and replacing a null message with REASON_MESSAGE_NONE.
 */
package com.quasavio.ee.shared.trip.data.mapper

import com.quasavio.ee.shared.trip.data.api.dto.CancelTripBodyDTO
import com.quasavio.ee.shared.trip.domain.model.CancelReason
import com.quasavio.ee.shared.trip.domain.model.CancelTripParams

fun CancelTripParams.toBodyDTO(): CancelTripBodyDTO =
    CancelTripBodyDTO(
        reason = when (reason) {
            // Any CancelReason not matched in this list falls to the else branch and is sent as
            // REASON_NONE rather than failing.
            CancelReason.WrongAddress -> CancelTripBodyDTO.REASON_WRONG_ADDRESS
            CancelReason.TakesTooLong -> CancelTripBodyDTO.REASON_TAKES_TOO_LONG
            CancelReason.PriceUnacceptable -> CancelTripBodyDTO.REASON_PRICE_UNACCEPTABLE
            CancelReason.CarUnacceptable -> CancelTripBodyDTO.REASON_CAR_UNACCEPTABLE
            CancelReason.GotAnotherTaxi -> CancelTripBodyDTO.REASON_GOT_ANOTHER_TAXI
            CancelReason.OrderedByMistake -> CancelTripBodyDTO.REASON_ORDERED_BY_MISTAKE
            else -> CancelTripBodyDTO.REASON_NONE
        },
        message = message ?: CancelTripBodyDTO.REASON_MESSAGE_NONE,
    )
