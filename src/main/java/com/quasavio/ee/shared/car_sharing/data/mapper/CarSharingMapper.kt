/*
 * Converts a car record from the API into the domain Car, or into null when the record's fuel or
 * gearbox code is not recognized. Engine and transmission are resolved first because either can
 * cancel the conversion. The rest is mapped inside one Car constructor call. An unknown body-type
 * code does not cancel it but falls back to CarType.Fallback. Missing address parts, gallery and
 * prices become null or an empty list instead of failing.
 */
package com.quasavio.ee.shared.car_sharing.data.mapper

import com.quasavio.ee.shared.car_sharing.data.api.CarDTO
import com.quasavio.ee.shared.car_sharing.data.api.CarDetailsDTO
import com.quasavio.ee.shared.car_sharing.domain.model.Car
import com.quasavio.ee.shared.car_sharing.domain.model.CarAddress
import com.quasavio.ee.shared.car_sharing.domain.model.CarGalleryItem
import com.quasavio.ee.shared.car_sharing.domain.model.CarType
import com.quasavio.ee.shared.car_sharing.domain.model.EngineType
import com.quasavio.ee.shared.car_sharing.domain.model.RentCost
import com.quasavio.ee.shared.car_sharing.domain.model.RentLength
import com.quasavio.ee.shared.car_sharing.domain.model.TransmissionType
import com.quasavio.ee.shared.core.domain.model.LatLng

/**
 * The return inside each else branch leaves the whole function, so no Car is built once a code
 * fails to match.
 */
internal fun CarDTO.toCar(): Car? {
    // Matching is on exact strings, so a different spelling such as "Diesel" counts as unknown and
    // yields null.
    val engineType = when (carDetails.fuelType) {
        "gasoline" -> EngineType.Gasoline
        "diesel" -> EngineType.Diesel
        "hybrid" -> EngineType.Hybrid
        "electric" -> EngineType.Electric
        "gas" -> EngineType.Gas
        else -> return null // No car if the engine type is unknown.
    }

    // Only "automatic" and "manual" are accepted; a gearboxType of "cvt", for example, yields null
    // even when the fuel type matched.
    val transmissionType = when (carDetails.gearboxType) {
        "automatic" -> TransmissionType.Automatic
        "manual" -> TransmissionType.Manual
        else -> return null // No car if the transmission is unknown.
    }

    // Gallery entries are ordered by descending type. Rent costs keep the order day, week, month,
    // and absent prices are dropped: only a weekly price of 120 gives a single RentCost(Week,
    // 120f).
    return Car(
        id = id.toString(),
        carType = when (carDetails.carType) {
            "special" -> CarType.Special
            "station-wagon" -> CarType.StationWagon
            "camper" -> CarType.Camper
            "cabriolet" -> CarType.Cabriolet
            "trailer" -> CarType.Trailer
            "antique" -> CarType.Antique
            "atv" -> CarType.Atv
            "suv" -> CarType.Suv
            "passenger-van" -> CarType.PassengerVan
            "coupe" -> CarType.Coupe
            "sedan" -> CarType.Sedan
            "truck" -> CarType.Truck
            "motorcycle" -> CarType.Motorcycle
            "caravan" -> CarType.Caravan
            "commercial" -> CarType.Commercial
            "hatchback" -> CarType.Hatchback
            "minivan" -> CarType.Minivan
            else -> CarType.Fallback
        },
        position = LatLng(
            lat = location.lat,
            lng = location.lng,
        ),
        address = when {
            // The address is null only when all three parts are null or blank. Otherwise each
            // blank part becomes null, so country "EE", county "" and city null give
            // CarAddress("EE", null, null).
            location.country.isNullOrBlank() && location.county.isNullOrBlank() &&
                location.city.isNullOrBlank() -> null

            else -> CarAddress(
                country = location.country.takeIf { !it.isNullOrBlank() },
                county = location.county.takeIf { !it.isNullOrBlank() },
                city = location.city.takeIf { !it.isNullOrBlank() },
            )
        },
        thumbnailUrl = carDetails.thumbnailUrl,
        gallery = carDetails.gallery
            ?.sortedByDescending { it.type }
            ?.map { dto ->
                CarGalleryItem(
                    imageOptions = dto.images.values.map { costDTO ->
                        CarGalleryItem.Image(
                            width = costDTO.width,
                            url = costDTO.url,
                        )
                    },
                )
            }
            ?: emptyList(),
        rentCosts = listOf(
            pricing.dailyPrice?.let { price ->
                RentCost(
                    length = RentLength.Day,
                    cost = price.toFloat(),
                )
            },
            pricing.weeklyPrice?.let { price ->
                RentCost(
                    length = RentLength.Week,
                    cost = price.toFloat(),
                )
            },
            pricing.monthlyPrice?.let { price ->
                RentCost(
                    length = RentLength.Month,
                    cost = price.toFloat(),
                )
            },
        ).filterNotNull(),
        engineType = engineType,
        transmissionType = transmissionType,
        carManufacturer = carDetails.brand,
        carModel = carDetails.model,
        carMakeYear = carDetails.makeYear,
        rating = carDetails.rating,
        webUrl = webAddress,
    )
}
