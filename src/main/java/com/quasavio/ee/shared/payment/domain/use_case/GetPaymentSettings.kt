/*
 * Returns the repository's current payment settings synchronously as one value; GetCreditCard
 * reads through this.
 */
package com.quasavio.ee.shared.payment.domain.use_case

import com.quasavio.ee.shared.payment.domain.model.PaymentSettings
import com.quasavio.ee.shared.payment.domain.repository.PaymentRepository

class GetPaymentSettings(
    private val paymentRepository: PaymentRepository
) {
    operator fun invoke(): PaymentSettings {
        return paymentRepository.settings()
    }
}
