/*
 * Serializable request body with a trip's latitude and longitude, written under the keys latitude
 * and longitude, plus an optional scheduled_at value.
 */
package com.quasavio.ee.shared.payment.data.api.dto

import com.quasavio.ee.shared.core.data.api.model.UnquotedStringSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both coordinates go through UnquotedStringSerializer instead of the default String encoding;
 * scheduledAt falls back to null when omitted.
 */
@Serializable
class TripPaymentSettingsBodyDTO(
    @SerialName("latitude")
    @Serializable(with = UnquotedStringSerializer::class)
    val lat: String,
    @SerialName("longitude")
    @Serializable(with = UnquotedStringSerializer::class)
    val lng: String,
    @SerialName("scheduled_at")
    val scheduledAt: String? = null,
)
