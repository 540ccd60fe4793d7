package com.quasavio.ee.shared.core.data.api.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JWT payload segment: the user id and the expiry in epoch seconds.
 */
@Serializable
class TokenPayloadDTO(
    @SerialName("id")
    val id: Long,
    @SerialName("exp")
    val expiry: Long,
)
