package com.quasavio.ee.shared.us_token.data.api

import kotlinx.serialization.Serializable

/** Количество переводимых токенов. */
@Serializable
internal class UsTokenTransferTokenDTO(
    val amount: Float,
)
