/*
 * Holds the driver and car details of a category, any of which may be null.
 */
package com.quasavio.ee.shared.trip.domain.model

data class CategoryDriver(
    val name: String?,
    val avatarUrl: String?,
    val carNumber: String?,
    val carMark: String?,
    val carModel: String?,
)
