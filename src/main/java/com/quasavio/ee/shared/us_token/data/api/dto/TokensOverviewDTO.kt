/*
 * Deserializes an average price and currency code from JSON; each stays null when its key is
 * absent.
 */
package com.quasavio.ee.shared.us_token.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class TokensOverviewDTO(
    @SerialName("average_price")
    val averagePrice: Float? = null,
    @SerialName("currency")
    val currencyCode: String? = null,
)
