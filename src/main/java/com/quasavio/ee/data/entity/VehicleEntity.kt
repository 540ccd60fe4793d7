/*
 * Describes a vehicle by a required id and a nullable title, info, plate and photo URLs.
 */
package com.quasavio.ee.data.entity

data class VehicleEntity(
    val id: Long,
    val title: String?,
    val info: String?,
    val number_plate: String?,
    val small_photo_url: String?,
    val large_photo_url: String?
)
