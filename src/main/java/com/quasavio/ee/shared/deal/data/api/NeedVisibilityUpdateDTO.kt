package com.quasavio.ee.shared.deal.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Payload of the need_visibility_update socket event; only the need id and the viewer count are
 * read.
 */
@Serializable
internal class NeedVisibilityUpdateDTO(
    val need: NeedDTO,
    @SerialName("need_stats") val needStats: NeedStats? = null,
) {
    @Serializable
    class NeedStats(
        @SerialName("active_viewers") val activeViewers: Int,
    )
}
