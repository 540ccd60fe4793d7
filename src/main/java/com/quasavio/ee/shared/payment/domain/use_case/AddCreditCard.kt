/*
 * Saves a credit card through the repository, using the authorized save when a payment reference
 * is given. On success it selects the returned payment method in a coroutine on the app scope and
 * does not wait for it. The caller learns only whether the save succeeded; the outcome of the
 * selection is never reported back.
 */
package com.quasavio.ee.shared.payment.domain.use_case

import com.quasavio.ee.shared.payment.domain.model.CreditCard
import com.quasavio.ee.shared.payment.domain.model.PaymentMethod
import com.quasavio.ee.shared.payment.domain.repository.PaymentRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AddCreditCard(
    private val paymentRepository: PaymentRepository,
    private val appScope: CoroutineScope,
    private val changeSelectedPaymentMethod: ChangeSelectedPaymentMethod
) {
    suspend operator fun invoke(
        creditCard: CreditCard,
        paymentReference: String?,
    ): Result<Unit> {
        val result = if (paymentReference != null) {
            paymentRepository.saveAuthorizedCreditCard(creditCard, paymentReference)
        } else {
            paymentRepository.saveCreditCard(creditCard)
        }
        if (result.isSuccess) {
            // select the newly saved card in the background
            val method = result.getOrThrow()
            // Runs on appScope, so the selection can outlive the caller's coroutine; invoke
            // returns before it finishes, and it notifies on success.
            appScope.launch {
                changeSelectedPaymentMethod(method, true)
            }
        }
        // Drops the saved PaymentMethod and passes the save's original exception through on
        // failure.
        return when {
            result.isSuccess -> Result.success(Unit)
            else -> Result.failure(result.exceptionOrNull()!!)
        }
    }
}
