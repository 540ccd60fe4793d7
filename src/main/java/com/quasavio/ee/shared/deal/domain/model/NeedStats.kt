package com.quasavio.ee.shared.deal.domain.model

import com.quasavio.ee.shared.deal.data.api.NeedVisibilityUpdateDTO

/**
 * Needs statistics, like active viewers count.
 *
 * @property needId Need identifier.
 * @property activeViewers Number of active viewers of the need.
 */
data class NeedStats(
    val needId: Long,
    val activeViewers: Int,
)

/**
 * Convert [NeedVisibilityUpdateDTO] to [NeedStats].
 *
 * @return [NeedStats] instance.
 */
internal fun NeedVisibilityUpdateDTO.toNeedStats(): NeedStats =
    NeedStats(
        needId = need.id,
        activeViewers = needStats?.activeViewers ?: 0,
    )
