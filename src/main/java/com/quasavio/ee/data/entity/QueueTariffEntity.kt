/*
 * Holds a queue tariff as immutable values; unlike the category tariff, it has hour_tariff,
 * time_tariff_always_on and min_final_cost_enabled, with no wait or per-minute fare.
 */
package com.quasavio.ee.data.entity

data class QueueTariffEntity(
    val id: Long,
    val fare_start: Float,
    val fare_km: Float,
    val hour_tariff: Float,
    val time_tariff_always_on: Boolean,
    val min_final_cost: Float,
    val min_final_cost_enabled: Boolean,
    val fixed_price: Float?,
    val full_price: Float?,
    val starting_from: Float?,
    val currency: CurrencyEntity
)
