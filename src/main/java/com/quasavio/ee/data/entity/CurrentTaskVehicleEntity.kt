/*
 * Groups a vehicle's text fields and two photo URLs, all nullable strings.
 */
package com.quasavio.ee.data.entity

data class CurrentTaskVehicleEntity(
    val title: String?,
    val number_plate: String?,
    val license_nr: String?,
    val small_photo_url: String?,
    val large_photo_url: String?
)
