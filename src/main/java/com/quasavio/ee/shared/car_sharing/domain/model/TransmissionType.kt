/*
 * Lists transmission kinds, each with a display-name key built from its lowercase name.
 */
package com.quasavio.ee.shared.car_sharing.domain.model

enum class TransmissionType {
    Automatic,
    Manual;

    val nameStringKey = "car_sharing_home_details_transmission_type_${name.lowercase()}"
}
