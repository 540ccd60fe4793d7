package com.quasavio.ee.shared.us_token.data.api

import kotlinx.serialization.Serializable

/** Тело запроса перевода токенов. */
@Serializable
internal class UsTokenTransferBodyDTO(
    val recipient: UsTokenTransferRecipientDTO,
    val token: UsTokenTransferTokenDTO,
)
