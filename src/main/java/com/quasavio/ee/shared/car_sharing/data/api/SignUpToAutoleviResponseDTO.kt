/*
 * Serializable sign-up reply holding a result string and a Long id read from the "wp_user_id" key.
 */
package com.quasavio.ee.shared.car_sharing.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class SignUpToAutoleviResponseDTO(
    val result: String,
    @SerialName("wp_user_id") val wpUserId: Long
)
