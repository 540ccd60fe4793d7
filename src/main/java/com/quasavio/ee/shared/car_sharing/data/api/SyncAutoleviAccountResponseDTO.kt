/*
 * Deserializes an account-sync reply into a result text and a numeric user id read from the JSON
 * key wp_user_id.
 */
package com.quasavio.ee.shared.car_sharing.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class SyncAutoleviAccountResponseDTO(
    val result: String,
    @SerialName(value = "wp_user_id")
    val wpUserId: Long,
)
