package com.quasavio.ee.shared.us_token.domain.model.marketplace

/**
 * A marketplace chat, known only by its id.
 */
data class Chat(
    val id: String,
)
