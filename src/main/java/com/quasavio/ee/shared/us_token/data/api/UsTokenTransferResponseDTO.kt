package com.quasavio.ee.shared.us_token.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Ответ на перевод: id, который затем подтверждается кодом. */
@Serializable
class UsTokenTransferResponseDTO(
    @SerialName("transfer_id") val transferId: String,
)
