/*
 * Lets callers record whether payment onboarding has been completed.
 */
package com.quasavio.ee.shared.account.domain.repository

interface PaymentRepository {
    fun setOnBoardingCompleted(completed: Boolean)
}
