/*
 * Lists rental periods. Each builds a name key and a price denominator key from its lowercase
 * name, so Week ends in _week.
 */
package com.quasavio.ee.shared.car_sharing.domain.model

enum class RentLength {
    Day,
    Week,
    Month;

    val nameStringKey = "car_sharing_home_details_rent_length_${name.lowercase()}"
    val denominatorStringRes = "car_sharing_home_details_rent_cost_length_denominator_${name.lowercase()}"
}
