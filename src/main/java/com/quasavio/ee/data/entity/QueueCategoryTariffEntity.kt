/*
 * Holds one category's tariff figures as immutable values; wait fare, fixed, full, starting-from
 * and additional-fee prices may be null.
 */
package com.quasavio.ee.data.entity

data class QueueCategoryTariffEntity(
    val id: Long,
    val fare_start: Float,
    val fare_km: Float,
    val fare_paid_wait_time: Float?,
    val time_tariff_minute: Float,
    val min_final_cost: Float,
    val fixed_price: Float?,
    val full_price: Float?,
    val starting_from: Float?,
    val additional_fee: Float?,
    val currency: CurrencyEntity
)
