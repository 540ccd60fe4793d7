/*
 * Describes one car with its position, optional address, images, rent costs and technical details;
 * equality compares every field, including the gallery and rent cost lists.
 */
package com.quasavio.ee.shared.car_sharing.domain.model

import com.quasavio.ee.shared.core.domain.model.LatLng

data class Car(
    val id: String,
    val carType: CarType,
    val position: LatLng,
    val address: CarAddress?,
    val thumbnailUrl: String?,
    val gallery: List<CarGalleryItem>,
    val rentCosts: List<RentCost>,
    val engineType: EngineType,
    val transmissionType: TransmissionType,
    val carManufacturer: String,
    val carModel: String,
    val carMakeYear: Int?,
    val rating: Float?,
    val webUrl: String,
)
