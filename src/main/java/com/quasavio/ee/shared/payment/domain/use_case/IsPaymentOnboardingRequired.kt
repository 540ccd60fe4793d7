/*
 * Reports onboarding as required exactly when the repository's completed flag is false.
 */
package com.quasavio.ee.shared.payment.domain.use_case

import com.quasavio.ee.shared.payment.domain.repository.PaymentRepository

class IsPaymentOnboardingRequired(
    private val repository: PaymentRepository
) {
    operator fun invoke() = !repository.isOnBoardingCompleted()
}
