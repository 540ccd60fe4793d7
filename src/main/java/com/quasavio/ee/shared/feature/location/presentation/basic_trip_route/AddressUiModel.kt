/*
 * Pairs a display street string with the domain Address it came from.
 */
package com.quasavio.ee.shared.feature.location.presentation.basic_trip_route

import com.quasavio.ee.shared.feature.location.domain.model.Address

data class AddressUiModel(
    val street: String,
    val data: Address,
)
