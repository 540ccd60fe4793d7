/*
 * Maps a JSON object with snake_case keys onto five read-only string properties through
 * kotlinx.serialization.
 */
package com.quasavio.ee.shared.payment.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding throws if any key is absent or null.
 */
@Serializable
class MerchantParamsDTO(
    @SerialName("mobile_card_sending_url")
    val mobileCardSendingUrl: String,
    @SerialName("payment_reference")
    val paymentReference: String,
    @SerialName("mobile_access_token")
    val mobileAccessToken: String,
    @SerialName("payment_link")
    val paymentLink: String,
    @SerialName("api_username")
    val apiUsername: String,
)
