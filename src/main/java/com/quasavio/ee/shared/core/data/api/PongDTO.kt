/*
 * Reply model in which action is required, while klient_login and task_id may be absent and then
 * decode to null.
 */
package com.quasavio.ee.shared.core.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class PongDTO(
    val action: String,
    @SerialName("klient_login") val clientLogin: String? = null,
    @SerialName("task_id") val taskId: Long? = null
)
