/*
 * Request body for cancelling a trip: kotlinx.serialization writes the reason code and message
 * under the JSON keys reason_id and reason_message, and the companion constants supply standard
 * values for both fields.
 */
package com.quasavio.ee.shared.trip.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class CancelTripBodyDTO(
    @SerialName("reason_id") val reason: Int,
    @SerialName("reason_message") val message: String
) {
    companion object {
        /**
         * The value -1 lies outside the 1 to 6 range the named reasons use.
         */
        const val REASON_NONE = -1
        const val REASON_WRONG_ADDRESS = 1
        const val REASON_TAKES_TOO_LONG = 2
        const val REASON_PRICE_UNACCEPTABLE = 3
        const val REASON_CAR_UNACCEPTABLE = 4
        const val REASON_GOT_ANOTHER_TAXI = 5
        const val REASON_ORDERED_BY_MISTAKE = 6

        const val REASON_MESSAGE_NONE = "."
    }
}
