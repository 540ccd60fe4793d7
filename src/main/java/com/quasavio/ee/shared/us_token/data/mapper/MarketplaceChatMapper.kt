/*
 * Builds a domain Chat from a chat DTO, copying only the id nested under general.
 */
package com.quasavio.ee.shared.us_token.data.mapper

import com.quasavio.ee.shared.us_token.data.api.dto.MarketplaceChatDTO
import com.quasavio.ee.shared.us_token.domain.model.marketplace.Chat

internal fun MarketplaceChatDTO.toChat() = Chat(
    id = general.id,
)
