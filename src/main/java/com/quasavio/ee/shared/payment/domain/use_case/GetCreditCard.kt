/*
 * Looks up one credit-card payment method by card id in the settings snapshot from
 * GetPaymentSettings.
 */
package com.quasavio.ee.shared.payment.domain.use_case

import com.quasavio.ee.shared.payment.domain.model.PaymentMethod
import com.quasavio.ee.shared.payment.domain.model.PaymentMethodType

class GetCreditCard(
    private val getPaymentSettings: GetPaymentSettings
) {
    operator fun invoke(id: Long): Result<PaymentMethod> {
        // No match, including an empty list, yields a failure with a generic Exception.
        return getPaymentSettings().paymentMethods
            .find { it.type is PaymentMethodType.CreditCard && it.type.cardId == id }
            ?.let { Result.success(it) }
            ?: Result.failure(Exception("Credit card not found"))
    }
}
