/*
 * Forwards the account feature's onboarding-completed flag to the payment data repository, which
 * Koin supplies through AccountModule.
 */
package com.quasavio.ee.shared.glue.account.repository

import com.quasavio.ee.shared.account.domain.repository.PaymentRepository
import com.quasavio.ee.shared.payment.domain.repository.PaymentRepository as DataPaymentRepository

/**
 * Adapter implementation of [PaymentRepository] that delegates to [paymentDataRepository].
 */
class AdapterPaymentRepository(
    private val paymentDataRepository: DataPaymentRepository
) : PaymentRepository{

    /**
     * Passes the flag through unchanged, with no extra checks.
     */
    override fun setOnBoardingCompleted(completed: Boolean) {
        paymentDataRepository.setOnBoardingCompleted(completed)
    }

}
