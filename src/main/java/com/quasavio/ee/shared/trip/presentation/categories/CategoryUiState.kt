/*
 * Holds the display data for one category entry: preformatted price and title text, an optional
 * numeric price with its currency, state flags, and a click callback that the UI calls.
 */
package com.quasavio.ee.shared.trip.presentation.categories

import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.core.util.UiText

data class CategoryUiState(
    val id: Long,
    val title: String,
    val oldPrice: String? = null,
    val price: String,
    val priceRaw: Float?,
    val currency: Currency?,
    val eta: UiText?,
    val image: String,
    val badge: String?,
    val selected: Boolean,
    val requestable: Boolean,
    val isDeal: Boolean,
    val isDelivery: Boolean,
    val relativePosition: RelativePosition,
    val onClick: () -> Unit,
) {
    /**
     * A three-way position marker carried by each entry; no ordering or layout logic is defined
     * here.
     */
    enum class RelativePosition {
        LEFT,
        CENTER,
        RIGHT,
    }
}
