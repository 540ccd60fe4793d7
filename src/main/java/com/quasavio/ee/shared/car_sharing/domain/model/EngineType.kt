/*
 * Lists engine kinds, each with a display-name string key built from its lowercase name.
 */
package com.quasavio.ee.shared.car_sharing.domain.model

enum class EngineType {
    Diesel,
    Electric,
    Gas,
    Gasoline,
    Hybrid;

    val nameStringKey = "car_sharing_home_details_engine_type_${name.lowercase()}"
}
