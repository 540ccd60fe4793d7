/*
 * Builds the channel query for one chat type: channels tagged with the type id that include the
 * user and have a message after a fixed cutoff.
 */
package com.quasavio.ee.chat.domain

import com.quasavio.ee.shared.chat.domain.model.ChatType
import io.getstream.chat.android.models.FilterObject
import io.getstream.chat.android.models.Filters

fun channelsFilter(type: ChatType, userId: String): FilterObject =
    Filters.and(
        Filters.eq("extra_type", type.id),
        Filters.`in`("members", listOf(userId)),
        Filters.greaterThan("last_message_at", "2024-01-01T00:00:00.00Z"),
    )
