/*
 * Holds a serializable body with a required username and language, plus an optional token_error
 * that defaults to null.
 */
package com.quasavio.ee.shared.account.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class RegisterBodyDTO(
    val username: String,
    val language: String,
    @SerialName("token_error") val tokenError: String? = null,
)
