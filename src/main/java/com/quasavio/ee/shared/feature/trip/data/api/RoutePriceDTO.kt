/*
 * Price result of TripApi.calculateRoutePrice; price is required, while currency may be absent.
 */
package com.quasavio.ee.shared.feature.trip.data.api

import com.quasavio.ee.shared.core.data.api.CurrencyDTO
import kotlinx.serialization.Serializable

@Serializable
class RoutePriceDTO(
    val price: Float,
    val currency: CurrencyDTO? = null,
)
