package com.quasavio.ee.shared.us_token.data.api

import kotlinx.serialization.Serializable

/** Данные сокет-события tokens_received; без total баланс запрашивается заново. */
@Serializable
internal class TokensReceivedDTO(
    val amount: Float? = null,
    val total: Float? = null,
)
