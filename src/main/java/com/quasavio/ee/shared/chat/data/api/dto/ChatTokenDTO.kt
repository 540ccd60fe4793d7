/*
 * Serializable response holding the chat token as one required string.
 */
package com.quasavio.ee.shared.chat.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
class ChatTokenDTO(
    val token: String,
)
