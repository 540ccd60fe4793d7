/*
 * Builds a DealConfig on demand from the config DTO currently held in the repository's configFlow,
 * without fetching anything, and uses a fixed default for each field that is missing or when no
 * DTO is present yet.
 */
package com.quasavio.ee.shared.deal.domain.use_case

import com.quasavio.ee.shared.deal.domain.model.DealConfig
import com.quasavio.ee.shared.deal.domain.repository.DealRepository
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class GetDealConfig(
    private val repository: DealRepository,
) {
    operator fun invoke(): DealConfig {
        val dto = repository.configFlow.value
        return DealConfig(
            offersPollingInterval = (dto?.offersPollingIntervalInSeconds ?: 20).toDuration(DurationUnit.SECONDS),
            offerExpiration = dto?.needOfferExpirationInSeconds?.toDuration(DurationUnit.SECONDS),
            needAdjustPriceMinMultiplyFactor = dto?.needsAdjustPriceMinMultiplyFactor ?: 0.7f,
            needAdjustPriceMaxMultiplyFactor = dto?.needsAdjustPriceMaxMultiplyFactor ?: 1_000f,
            needAdjustPriceStep = dto?.needAdjustPriceStep ?: 0.5f,
        )
    }
}
