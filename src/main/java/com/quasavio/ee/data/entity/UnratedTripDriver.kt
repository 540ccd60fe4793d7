/*
 * Describes an unrated trip's driver by id, phone, photo, name and favorite flag, all nullable.
 */
package com.quasavio.ee.data.entity

data class UnratedTripDriver(
    val id: Long?,
    val phone: String?,
    val photo: String?,
    val name: String?,
    val is_favorite: Boolean?
)
