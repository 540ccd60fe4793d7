/*
 * Exposes the repository's stream of marketplace events unchanged; GetDetailsFlow uses it as a
 * trigger to refresh its summary.
 */
package com.quasavio.ee.shared.us_token.domain.use_case.marketplace

import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceEvent
import com.quasavio.ee.shared.us_token.domain.repository.MarketplaceRepository
import kotlinx.coroutines.flow.Flow

class GetEventsFlow(
    private val marketplaceRepository: MarketplaceRepository,
) {

    operator fun invoke(): Flow<MarketplaceEvent> = marketplaceRepository.eventsFlow()

}
