/*
 * Body of the car search reply: the list of cars found.
 */
package com.quasavio.ee.shared.car_sharing.data.api

import kotlinx.serialization.Serializable

@Serializable
class CarSearchResponseDTO(
    val cars: List<CarDTO>,
)
