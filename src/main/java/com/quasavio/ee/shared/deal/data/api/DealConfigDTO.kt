/*
 * Holds the deal configuration returned by DealApi.getDealConfig, decoded from snake_case JSON
 * keys mapped through SerialName.
 */
package com.quasavio.ee.shared.deal.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys become null for the two nullable fields; the other three have no default, so
 * decoding fails without them.
 */
@Serializable
class DealConfigDTO(
    @SerialName("needs_adjust_price_min_multiply_factor") val needsAdjustPriceMinMultiplyFactor: Float,
    @SerialName("needs_adjust_price_max_multiply_factor") val needsAdjustPriceMaxMultiplyFactor: Float? = null,
    @SerialName("offers_polling_interval_in_seconds") val offersPollingIntervalInSeconds: Int,
    @SerialName("need_offer_expiration_in_seconds") val needOfferExpirationInSeconds: Int? = null,
    @SerialName("need_adjust_price_step") val needAdjustPriceStep: Float
)
