package com.quasavio.ee.shared.us_token.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Получатель перевода токенов. */
@Serializable
internal class UsTokenTransferRecipientDTO(
    @SerialName("first_name") val firstName: String,
    @SerialName("last_name") val lastName: String,
    val phone: String,
)
