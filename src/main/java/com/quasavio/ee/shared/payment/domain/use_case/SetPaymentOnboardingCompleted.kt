/*
 * Invoking an instance passes the completed flag straight to the repository's onboarding setting.
 */
package com.quasavio.ee.shared.payment.domain.use_case

import com.quasavio.ee.shared.payment.domain.repository.PaymentRepository

class SetPaymentOnboardingCompleted(private val repository: PaymentRepository) {
    operator fun invoke(completed: Boolean) {
        repository.setOnBoardingCompleted(completed)
    }
}
