/*
 * Declares the payment data operations that the use cases depend on: observing and reading payment
 * settings, fetching trip-specific settings, saving or deleting credit cards, toggling credits,
 * changing the selected method, and tracking onboarding and the current trip. The suspending calls
 * report their outcome as a Result.
 */
package com.quasavio.ee.shared.payment.domain.repository

import com.quasavio.ee.shared.payment.domain.model.CreditCard
import com.quasavio.ee.shared.payment.domain.model.PaymentMethod
import com.quasavio.ee.shared.payment.domain.model.PaymentSettings
import com.quasavio.ee.shared.payment.domain.model.TripPaymentSettingsParams
import kotlinx.coroutines.flow.Flow

interface PaymentRepository {
    fun settingsFlow(): Flow<PaymentSettings>
    fun settings(): PaymentSettings
    suspend fun fetchTripSettings(params: TripPaymentSettingsParams): Result<PaymentSettings>

    suspend fun deleteCreditCard(cardId: Long): Result<Unit>
    suspend fun saveCreditCard(creditCard: CreditCard): Result<PaymentMethod>
    /**
     * AddCreditCard uses this when it has a payment reference and saveCreditCard when it does not.
     */
    suspend fun saveAuthorizedCreditCard(
        creditCard: CreditCard,
        paymentReference: String,
    ): Result<PaymentMethod>

    fun changeForusCreditsStatus(isOn: Boolean)
    /**
     * ChangeSelectedPaymentMethod may call this several times with the same arguments while it
     * retries.
     */
    suspend fun changeSelectedPaymentMethod(
        userId: Long,
        paymentMethod: PaymentMethod,
    ): Result<Unit>

    fun setOnBoardingCompleted(completed: Boolean)
    fun isOnBoardingCompleted(): Boolean

    fun updateTripId(tripId: Long?)
}
