package com.quasavio.ee.data.entity

/**
 * Ride tariff description.
 */
data class CurrentTaskTariffEntity(
    val fare_start: Float,
    val fare_km: Float,
    val hour_tariff: Float,
    val time_tariff_always_on: Boolean,
    val min_final_cost: Float,
    val min_final_cost_enabled: Boolean,
    val fixed_price: Float?,
    val currency: CurrencyEntity
)
