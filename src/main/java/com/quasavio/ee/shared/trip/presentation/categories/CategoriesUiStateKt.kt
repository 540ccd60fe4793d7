/*
 * Maps a domain Category to the UI state of one row in the categories list. toUiState works out
 * availability once and uses it for both prices and the requestable flag. It also builds an eta
 * label and picks a badge and a car image from the category type and flag strings. makePrice
 * formats tariff amounts with formatFloat(1), followed by the currency symbol or, when there is
 * none, the code.
 */
@file:JvmName("CategoriesUiStateKt")

package com.quasavio.ee.shared.trip.presentation.categories

import com.quasavio.ee.shared.categories.domain.model.Category
import com.quasavio.ee.shared.categories.domain.model.CategoryType
import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.core.util.formatFloat
import com.quasavio.ee.shared.core.util.joinToUiText
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.core.util.uiTextResource

fun Category.toUiState(
    selected: Boolean,
    relativePosition: CategoryUiState.RelativePosition,
    onClick: () -> Unit
): CategoryUiState {
    // A busy category stays available only when auto search is always enabled; with isBusy true
    // and that flag false, oldPrice is null, price is "-" and requestable is false.
    val available = !isBusy || isAutoSearchAlwaysEnabled

    return CategoryUiState(
        id = id,
        title = title ?: "",
        oldPrice = tariff?.fullPrice?.makePrice(tariff.currency)?.takeIf { available },
        price = if (available) {
            (tariff?.fixedPrice?.makePrice(tariff.currency)).orEmpty()
        } else "-",
        priceRaw = tariff?.fixedPrice,
        currency = tariff?.currency,
        // "eta-averageEta" when the average is larger, otherwise just the eta
        eta = run {
            // Both values go through toInt, so eta 3 with averageEta 7 gives "3-7" plus the "min"
            // resource, eta 7 with averageEta 3 or null gives "7", and a null eta gives no label.
            val etaMinutes = eta?.toInt()
            val averageEtaMinutes = averageEta?.toInt()
            when {
                etaMinutes != null && averageEtaMinutes != null && etaMinutes < averageEtaMinutes ->
                    "$etaMinutes-$averageEtaMinutes"
                etaMinutes != null -> etaMinutes.toString()
                else -> null
            }
        }?.let { listOf(it.uiTextRaw(), "min".uiTextResource()).joinToUiText(" ") },
        image = flag.categoryFlagToCarImage(),
        badge = when {
            // The first match wins, so a delivery category that is also a deal gets the pack
            // badge, and the flag is checked only after both.
            type == CategoryType.Delivery -> "ic_pack_12"
            isDealCategory -> "ic_handshake_30"
            flag == "pets" -> "ic_paw_24"
            flag == "kids" -> "ic_teddy_bear_24"
            flag == "assist" -> "ic_heart_24"
            flag == "wheelchair" -> "ic_wheelchair_12"
            else -> null
        },
        selected = selected,
        requestable = available,
        isDeal = isDealCategory,
        isDelivery = type == CategoryType.Delivery,
        relativePosition = relativePosition,
        onClick = onClick
    )
}

/**
 * A null or unlisted flag falls back to the standard car image.
 */
fun String?.categoryFlagToCarImage(): String = when (this) {
    "economy" -> "img_category_car_economy"
    "forus_taxi" -> "img_category_car_forus_takso"
    "premium" -> "img_category_car_premium"
    "taxi_comfort" -> "img_category_car_taxi_comfort"
    "electric" -> "img_category_car_electric"
    "xl" -> "img_category_car_xl"
    "kids" -> "img_category_car_kids"
    "taxi" -> "img_category_car_taxi"
    "forus_fleet" -> "img_category_car_forus_fleet"
    "comfort" -> "img_category_car_comfort"
    else -> "img_category_car_standard"
}

private fun Float.makePrice(currency: Currency): String {
    return "${this.formatFloat(1)} ${currency.symbol ?: currency.code}"
}
