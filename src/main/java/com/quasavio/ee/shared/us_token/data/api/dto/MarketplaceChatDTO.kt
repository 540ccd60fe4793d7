/*
 * Models a marketplace chat for kotlinx serialization, taking its identifier from the nested
 * general.chat_id field.
 */
package com.quasavio.ee.shared.us_token.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class MarketplaceChatDTO(
    val general: General
)
{
    @Serializable
    class General(
        @SerialName("chat_id")
        val id: String
    )
}
