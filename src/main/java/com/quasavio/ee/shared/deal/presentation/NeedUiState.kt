/*
 * Snapshot of the need screen. The defaults start it loading, with no need data, no offers, price
 * changes disabled and price buttons that do nothing.
 */
package com.quasavio.ee.shared.deal.presentation

import com.quasavio.ee.shared.core.presentation.adjust_price.AdjustPriceUiState
import com.quasavio.ee.shared.deal.domain.model.Need
import com.quasavio.ee.shared.deal.presentation.offer.OfferUiState

data class NeedUiState(
    val isLoading: Boolean = true,
    val isDelivery: Boolean = false,
    val activeViewers: Int = 0,
    val offers: List<OfferUiState> = emptyList(),
    val isOffersEmpty: Boolean = true,
    val priceChangeEnabled: Boolean = false,
    val priceUiState: AdjustPriceUiState = AdjustPriceUiState(onMinusClick = {}, onPlusClick = {}),
    val data: Need? = null
)
