/*
 * Translates an integer type constant from the DTO into its domain type id, returning null for any
 * value matching none of the five constants.
 */
package com.quasavio.ee.shared.payment.data.mapper

import com.quasavio.ee.shared.payment.data.api.dto.PaymentMethodDTO
import com.quasavio.ee.shared.payment.domain.model.PaymentMethodTypeId

internal fun Int.toPaymentMethodTypeId(): PaymentMethodTypeId? = when (this) {
    PaymentMethodDTO.TYPE_CASH -> PaymentMethodTypeId.Cash
    PaymentMethodDTO.TYPE_CARD_TERMINAL -> PaymentMethodTypeId.CardTerminal
    PaymentMethodDTO.TYPE_CREDIT_CARD -> PaymentMethodTypeId.CreditCard
    PaymentMethodDTO.TYPE_CONTRACT -> PaymentMethodTypeId.Contract
    PaymentMethodDTO.TYPE_MOBILE -> PaymentMethodTypeId.Mobile
    else -> null
}
