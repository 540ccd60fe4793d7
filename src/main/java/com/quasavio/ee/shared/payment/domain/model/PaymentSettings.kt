/*
 * Groups payment methods, card permissions, credits and currency, with each field defaulted to
 * empty, null or off.
 */
package com.quasavio.ee.shared.payment.domain.model

import com.quasavio.ee.shared.core.domain.model.Currency

data class PaymentSettings(
    val paymentMethods: List<PaymentMethod> = listOf(),
    val tripId: Long? = null,
    val tripPaymentMethods: List<PaymentMethod> = listOf(),
    val isCreditCardAllowed: Boolean = false,
    val isAddCreditCardAllowed: Boolean = false,
    val credits: ForusCredits = ForusCredits(),
    val currency: Currency? = null,
) {
    /**
     * Falls back to the first method when none is selected, and throws on an empty list.
     */
    fun getSelectedPaymentMethod(): PaymentMethod =
        paymentMethods.firstOrNull { it.selected } ?: paymentMethods.first()
}
