package com.quasavio.ee.data.entity

/**
 * User's favorite driver item
 */
data class FavoriteDriverEntity(
    val driver_id: Long,
    val car_photo_small_url: String?,
    val car_mark: String?,
    val driver_name: String?
)
