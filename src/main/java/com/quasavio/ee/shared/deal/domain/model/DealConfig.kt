/*
 * Immutable deal settings: a polling interval, an optional expiration, and three floats used for
 * need price adjustment.
 */
package com.quasavio.ee.shared.deal.domain.model

import kotlin.time.Duration

data class DealConfig(
    val offersPollingInterval: Duration,
    val offerExpiration: Duration?,
    val needAdjustPriceMinMultiplyFactor: Float,
    val needAdjustPriceMaxMultiplyFactor: Float,
    val needAdjustPriceStep: Float
)
