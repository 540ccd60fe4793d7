/*
 * Passes the repository's settings Flow straight through, whereas GetPaymentSettings reads a
 * single value synchronously.
 */
package com.quasavio.ee.shared.payment.domain.use_case

import com.quasavio.ee.shared.payment.domain.model.PaymentSettings
import com.quasavio.ee.shared.payment.domain.repository.PaymentRepository

import kotlinx.coroutines.flow.Flow

class GetPaymentSettingsFlow(
    private val paymentRepository: PaymentRepository
) {
    operator fun invoke(): Flow<PaymentSettings> {
        return paymentRepository.settingsFlow()
    }
}
