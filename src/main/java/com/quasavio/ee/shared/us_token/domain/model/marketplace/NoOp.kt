/*
 * A singleton marketplace event that carries no data; `data object` gives it a readable
 * `toString`.
 */
package com.quasavio.ee.shared.us_token.domain.model.marketplace

data object NoOp : MarketplaceEvent
