/*
 * Holds a list of chats; a missing chats key decodes as null.
 */
package com.quasavio.ee.shared.us_token.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
class MarketplaceChatsDTO(
    val chats: List<MarketplaceChatDTO>? = null
)
