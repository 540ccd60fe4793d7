/*
 * Passes a credits on/off toggle straight to the payment repository as a plain, non-suspending
 * call.
 */
package com.quasavio.ee.shared.payment.domain.use_case

import com.quasavio.ee.shared.payment.domain.repository.PaymentRepository

class ChangeForusCreditsStatus(
    private val paymentRepository: PaymentRepository,
) {
    operator fun invoke(isOn: Boolean) {
        paymentRepository.changeForusCreditsStatus(isOn)
    }
}
