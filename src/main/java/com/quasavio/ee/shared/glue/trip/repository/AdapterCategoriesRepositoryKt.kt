/*
 * Converts between trip and categories models. A scheduled address becomes a waypoint with its
 * coordinates and place id, and a categories Category becomes a trip one.
 */
@file:JvmName("AdapterCategoriesRepositoryKt")

package com.quasavio.ee.shared.glue.trip.repository

import com.quasavio.ee.shared.categories.domain.model.GetCategoriesParams
import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.trip.domain.model.Category
import com.quasavio.ee.shared.trip.domain.model.ScheduledAddress

internal fun ScheduledAddress.toWaypoint(): GetCategoriesParams.Waypoint =
    GetCategoriesParams.Waypoint(latLng, placeId)

/**
 * A missing tariff leaves the tariff id and fixed price null and sets currency to Currency.none.
 */
internal fun com.quasavio.ee.shared.categories.domain.model.Category.toCategory(
    queueId: Long,
    fixPriceHash: String?,
    routePolyline: String?,
): Category =
    Category(
        id,
        queueId,
        fixPriceHash,
        tariff?.id,
        title,
        null,
        routePolyline,
        tariff?.fixedPrice,
        tariff?.currency ?: Currency.none,
    )
