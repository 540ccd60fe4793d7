package com.quasavio.ee.shared.chat.domain.model

/**
 * The user connected to chat: id from getChatUserId() and the profile name.
 */
data class ChatUser(
    val id: String,
    val name: String,
)
