/*
 * Models a car's details as decoded from JSON by kotlinx.serialization, mapping snake_case keys to
 * camelCase properties; gallery entries nest a keyed map of sized image URLs.
 */
package com.quasavio.ee.shared.car_sharing.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Nullable fields default to null so absent keys still decode; any missing non-null field fails
 * decoding.
 */
@Serializable
class CarDetailsDTO(
    val brand: String,
    val model: String,
    @SerialName("make_year")
    val makeYear: Int? = null,
    @SerialName("thumbnail_url")
    val thumbnailUrl: String? = null,
    val gallery: List<GalleryItem>? = null,
    @SerialName("car_type")
    val carType: String,
    @SerialName("fuel_type")
    val fuelType: String,
    @SerialName("gearbox_type")
    val gearboxType: String,
    val rating: Float? = null,
) {

    @Serializable
    class GalleryItem(
        val images: Map<String, Image>,
        val type: Int,
    ) {

        /**
         * One image, with its width, height and URL.
         */
        @Serializable
        class Image(
            val width: Int,
            val height: Int,
            val url: String,
        )
    }
}
