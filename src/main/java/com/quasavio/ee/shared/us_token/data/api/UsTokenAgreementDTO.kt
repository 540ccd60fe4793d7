package com.quasavio.ee.shared.us_token.data.api

import kotlinx.serialization.Serializable

/** Соглашение по токенам; content — текст соглашения в HTML. */
@Serializable
class UsTokenAgreementDTO(
    val title: String? = null,
    val content: String? = null,
)
