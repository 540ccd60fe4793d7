/*
 * Carries the tokens decoded from an auth response, mapping its snake_case keys onto these
 * properties.
 */
package com.quasavio.ee.shared.core.data.api.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class AuthTokensDTO(
    @SerialName("access_token")
    val accessToken: String,
    @SerialName("refresh_token")
    val refreshToken: String,
    @SerialName("id_token")
    val idToken: String? = null,
)
