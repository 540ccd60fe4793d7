/*
 * Describes one trip category together with its queue, tariff, optional fixed-price hash, driver,
 * route polyline and price, which is given in a required currency.
 */
package com.quasavio.ee.shared.trip.domain.model

import com.quasavio.ee.shared.core.domain.model.Currency

data class Category(
    val id: Long,
    val queueId: Long,
    val fixPriceHash: String?,
    val tariffId: Long?,
    val title: String?,
    val driver: CategoryDriver?,
    val routePolyline: String?,
    val price: Float?,
    val currency: Currency,
) {
    companion object {
        /**
         * Zero marks an id or queue id that is not known.
         */
        const val ID_UNKNOWN = 0L
        const val QUEUE_ID_UNKNOWN = 0L
    }
}
