/*
 * Serializable wrapper whose orders list defaults to null when the key is missing.
 */
package com.quasavio.ee.shared.us_token.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
class MarketplaceOrdersDTO(val orders: List<MarketplaceOrderDTO>? = null)
