/*
 * Display data for one trip row in the history list; nullable text fields may be absent, and
 * onClick handles selection.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import com.quasavio.ee.shared.core.util.UiText

data class TripHistoryItemUiState(
    val id: Long,
    val date: String?,
    val destination: UiText,
    val carIcon: String,
    val paymentMethodIcon: String?,
    val price: String?,
    val tokensAmount: String?,
    val onClick: () -> Unit,
)
