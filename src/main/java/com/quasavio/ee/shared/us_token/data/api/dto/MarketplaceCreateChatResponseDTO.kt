/*
 * Holds the single chat object that kotlinx.serialization reads from a marketplace create-chat
 * response.
 */
package com.quasavio.ee.shared.us_token.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
class MarketplaceCreateChatResponseDTO(
    val chat: MarketplaceChatDTO,
)
