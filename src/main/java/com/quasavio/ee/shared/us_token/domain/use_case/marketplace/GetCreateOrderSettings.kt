/*
 * Decides from the locally cached list of the user's orders whether a new buy or sell order may be
 * created, without fetching anything remotely.
 */
package com.quasavio.ee.shared.us_token.domain.use_case.marketplace

import com.quasavio.ee.shared.us_token.domain.model.marketplace.CreateOrderSettings
import com.quasavio.ee.shared.us_token.domain.model.marketplace.buyOrdersCount
import com.quasavio.ee.shared.us_token.domain.model.marketplace.sellOrdersCount
import com.quasavio.ee.shared.us_token.domain.repository.MarketplaceRepository

class GetCreateOrderSettings(
    private val marketplaceRepository: MarketplaceRepository
) {

    operator fun invoke(): CreateOrderSettings {
        // A side is allowed only when fewer than two orders exist and none of that side does; with
        // one cached sell order, buy is allowed and sell is not.
        val ordersLimit = 2
        val orders = marketplaceRepository.getCachedMyOrders()
        return CreateOrderSettings(
            maxAllowedOrders = ordersLimit,
            buyOrderAllowed = orders.size < ordersLimit && orders.buyOrdersCount() < 1,
            sellOrderAllowed = orders.size < ordersLimit && orders.sellOrdersCount() < 1,
        )
    }

}
