/*
 * Sealed root for marketplace events, so that `when` expressions over its subtypes can be
 * exhaustive.
 */
package com.quasavio.ee.shared.us_token.domain.model.marketplace

sealed interface MarketplaceEvent
