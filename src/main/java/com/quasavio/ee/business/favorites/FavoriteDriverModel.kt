/*
 * Plain value holder for a favorite driver; every field except id is nullable.
 */
package com.quasavio.ee.business.favorites

data class FavoriteDriverModel (
    val id: Long,
    val carPhotoUrl: String?,
    val driverName: String?,
    val carInfo: String?
)
