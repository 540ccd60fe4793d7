/*
 * Kotlinx-serialization model of a need, mapping the snake_case JSON keys initial_price and
 * reference_id onto camelCase properties, with an optional nested data object.
 */
package com.quasavio.ee.shared.deal.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class NeedDTO (
    val id: Long,
    val price: Float,
    @SerialName("initial_price")
    val initialPrice: Float,
    val currency: String,
    @SerialName("reference_id")
    val referenceId: String,
    val type: Int,
    val data: Data? = null,
) {

    /**
     * Both data and comment default to null, so either key may be absent.
     */
    @Serializable
    class Data(
        val comment: String? = null
    )

    companion object {
        /**
         * Values for the integer type field.
         */
        const val TYPE_TAXI = 1
        const val TYPE_DELIVERY = 2

        const val STATE_DRAFT = 0
        const val STATE_CONFIRMED = 1

        const val STATE_OFFER_ACCEPTED = 2
        const val STATE_DONE = 3
    }
}
