/*
 * Pairs a payment type with an optional title and a selection flag; isCreditCard checks whether
 * the type is the CreditCard subtype.
 */
package com.quasavio.ee.shared.payment.domain.model

data class PaymentMethod(
    val type: PaymentMethodType,
    val title: String?,
    val selected: Boolean
)

val PaymentMethod.isCreditCard: Boolean
    get() = type is PaymentMethodType.CreditCard
