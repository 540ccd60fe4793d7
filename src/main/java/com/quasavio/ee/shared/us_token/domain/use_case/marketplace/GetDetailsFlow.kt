/*
 * Builds a stream of marketplace summary details from the token details stream. Whether the user
 * has orders is looked up again whenever the details change or a marketplace event arrives.
 */
package com.quasavio.ee.shared.us_token.domain.use_case.marketplace

import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceDetails
import com.quasavio.ee.shared.us_token.domain.model.marketplace.NoOp
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokensDetailsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onStart

class GetDetailsFlow(
    private val getUsTokensDetails: GetUsTokensDetailsFlow,
    private val getOrders: GetOrders,
    private val getEventsFlow: GetEventsFlow,
) {

    operator fun invoke(): Flow<MarketplaceDetails> {
        // combine waits until every source has emitted once, so the NoOp start value lets a
        // summary appear with the first non-null details instead of waiting for an event; the
        // event values are ignored.
        return getUsTokensDetails()
            .filterNotNull()
            .distinctUntilChanged()
            .combine(
                getEventsFlow()
                    .onStart { emit(NoOp) },
            ) { details, _ ->
                MarketplaceDetails(
                    hasOrders = getHasOrders(),
                    tokensAmount = details.totalAmount,
                    currency = details.currency,
                )
            }
    }

    /**
     * Calls GetOrders with fixed arguments and gives true only when a successful result is
     * non-empty; a failed call gives false.
     */
    private suspend fun getHasOrders(): Boolean = getOrders(true, null, 1, 0)
        .getOrNull()
        ?.isNotEmpty()
        ?: false

}
