/*
 * Converts the categories API response into domain models. toCategories copies the top-level
 * settings, queue data and route polyline, then maps each entry through toCategory. toCategory
 * maps its tariff through toCategoryTariff. Several nullable response fields get fixed defaults
 * here, so the domain model receives plain values.
 */
package com.quasavio.ee.shared.categories.data.mapper

import com.quasavio.ee.shared.categories.data.api.dto.CategoriesDTO
import com.quasavio.ee.shared.categories.domain.model.Categories
import com.quasavio.ee.shared.categories.domain.model.Category
import com.quasavio.ee.shared.categories.domain.model.CategoryTariff
import com.quasavio.ee.shared.categories.domain.model.CategoryType
import com.quasavio.ee.shared.core.domain.model.Currency

fun CategoriesDTO.toCategories(): Categories {

    return Categories(
        isDirectRequestEnabled = settings.isDirectRequestEnabled,
        isAutoSearchEnabled = settings.isAutoSearchEnabled,
        isFixPriceEnabled = settings.isFixPriceEnabled ?: false,
        queueId = queueId,
        fixPriceHash = fixPriceHash,
        routePolyline = routeData?.polyline,
        items = categories.orEmpty().map { it.toCategory() },
    )
}

private fun CategoriesDTO.Category.toCategory(): Category {

    return Category(
        id = category.id,
        title = category.title,
        description = category.description,
        flag = category.flag,
        type = when (settings?.categoryType) {
            CategoriesDTO.TYPE_DELIVERY -> CategoryType.Delivery
            else -> CategoryType.Other
        },
        position = category.position,
        eta = estimation?.time,
        averageEta = estimation?.averageTime,
        tariff = tariff?.toCategoryTariff(),
        isAutoSearchAlwaysEnabled = settings?.isAutoSearchAlwaysEnabled == true,
        isDealCategory = settings?.isDealCategory == true,
        isBusy = queue.isNullOrEmpty(),
    )
}

private fun CategoriesDTO.CategoryTariff.toCategoryTariff(): CategoryTariff {

    return CategoryTariff(
        id = id,
        fixedPrice = fixedPrice,
        fullPrice = fullPrice,
        currency = currency.code?.let { Currency.forCodeOrNull(it) } ?: Currency.none,
    )
}
