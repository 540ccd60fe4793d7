/*
 * A display row for one payment method, carrying its shown text, icon key, selection and menu
 * callback next to the domain method it came from.
 */
package com.quasavio.ee.shared.payment.presentation

import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.payment.domain.model.PaymentMethod

data class PaymentMethodUiModel(
    val id: String,
    val name: UiText,
    val description: UiText?,
    val iconKey: String?,
    val selected: Boolean,
    val hasOptionMenu: Boolean,
    val onOptionMenuClick: () -> Unit,
    val data: PaymentMethod,
)
