package com.quasavio.ee.shared.payment.data.mapper

import com.quasavio.ee.shared.payment.domain.model.PaymentMethodTypeId

/**
 * Only codes 0 to 4 are known. Any other value, negatives included, gives null.
 */
internal fun Int.toPaymentMethodTypeId(): PaymentMethodTypeId? = when (this) {
    0 -> PaymentMethodTypeId.Cash
    1 -> PaymentMethodTypeId.CardTerminal
    2 -> PaymentMethodTypeId.CreditCard
    3 -> PaymentMethodTypeId.Contract
    4 -> PaymentMethodTypeId.Mobile
    else -> null
}
