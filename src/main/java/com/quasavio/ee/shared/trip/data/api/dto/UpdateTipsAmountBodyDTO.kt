package com.quasavio.ee.shared.trip.data.api.dto

import com.quasavio.ee.shared.core.data.api.model.UnquotedStringSerializer
import kotlinx.serialization.Serializable

/** Request body carrying the tips amount, serialized without quotes. */
@Serializable
class UpdateTipsAmountBodyDTO(
    @Serializable(with = UnquotedStringSerializer::class) val amount: String,
)
