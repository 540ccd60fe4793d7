package com.quasavio.ee.shared.us_token.data.api

import kotlinx.serialization.Serializable

/** Подтверждение перевода: id перевода и код из SMS. */
@Serializable
internal class UsTokenTransferConfirmBodyDTO(
    val id: String,
    val code: String,
)
