/*
 * Holds a snapshot of the categories screen: header texts, category rows, the request button, the
 * payment method and price buttons, with their click callbacks.
 */
package com.quasavio.ee.shared.trip.presentation.categories

import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.payment.presentation.PaymentMethodUiModel

/**
 * Every field has a default, so a state can be built with no arguments, and the default request
 * button carries an empty raw label.
 */
data class CategoriesUiState(
    val title: UiText? = null,
    val description: UiText? = null,
    val categories: List<CategoryUiState> = emptyList(),
    val requestButton: RequestButtonUiState = RequestButtonUiState("".uiTextRaw(), false, false, { }),
    val paymentMethod: PaymentMethodUiModel? = null,
    val priceButtons: PriceButtonsUiState? = null,
    val onPaymentMethodClick: () -> Unit = { },
    val onDirectClick: () -> Unit = { },
)
