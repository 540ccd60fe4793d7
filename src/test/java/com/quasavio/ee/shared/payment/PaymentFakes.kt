/*
 * Shared test doubles for the payment tests. `fake` builds any interface as a JDK dynamic proxy
 * that sends every call to one lambda keyed by method name, so a test answers only the members it
 * needs. `FakePaymentRepository` serves fixed settings and appends a short text to `calls` for
 * each mutating method, so tests can check both which calls ran and in what order. Select and save
 * results can be swapped per test through mutable fields. `changeSelected` wraps a repository in a
 * real `ChangeSelectedPaymentMethod`, with a proxy as its first dependency.
 */
package com.quasavio.ee.shared.payment

import co.touchlab.kermit.Logger
import co.touchlab.kermit.StaticConfig
import com.quasavio.ee.shared.core.domain.message.InAppMessageManager
import com.quasavio.ee.shared.core_analytics.AnalyticsSender
import com.quasavio.ee.shared.payment.domain.model.CreditCard
import com.quasavio.ee.shared.payment.domain.model.PaymentMethod
import com.quasavio.ee.shared.payment.domain.model.PaymentSettings
import com.quasavio.ee.shared.payment.domain.model.TripPaymentSettingsParams
import com.quasavio.ee.shared.payment.domain.repository.PaymentRepository
import com.quasavio.ee.shared.payment.domain.use_case.ChangeSelectedPaymentMethod
import com.quasavio.ee.shared.payment.domain.use_case.NotifyDefaultMethodChanged
import com.quasavio.ee.shared.payment.domain.use_case.PaymentAnalyticsUseCase
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A logger with an empty writer list, so log calls made by the code under test print nothing.
 */
val quietLog = Logger(StaticConfig(logWriterList = emptyList()), "test")

/** An interface instance whose calls are answered by name; unused members answer null. */
inline fun <reified T : Any> fake(noinline answer: (name: String, args: List<Any?>) -> Any? = { _, _ -> null }): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        answer(method.name, args?.toList().orEmpty())
    } as T

/** Records calls; each suspend call answers with the matching result field. */
class FakePaymentRepository(var current: PaymentSettings = PaymentSettings()) : PaymentRepository {
    /**
     * Each entry is a readable text such as "select CASH" or "delete 9", so tests compare whole
     * call sequences as lists of strings.
     */
    val calls = mutableListOf<String>()
    var selectResult: Result<Unit> = Result.success(Unit)
    /**
     * Saving fails by default, so a test needs to set a success result explicitly before a card
     * save can succeed.
     */
    var saveResult: Result<PaymentMethod> = Result.failure(Exception())
    /**
     * Each call creates a new state flow seeded with `current` at that moment, so later changes to
     * `current` don't reach flows already handed out.
     */
    override fun settingsFlow(): Flow<PaymentSettings> = MutableStateFlow(current)
    override fun settings() = current
    override suspend fun fetchTripSettings(params: TripPaymentSettingsParams) = Result.success(current)
    override suspend fun deleteCreditCard(cardId: Long) = Result.success(Unit).also { calls += "delete $cardId" }
    override suspend fun saveCreditCard(creditCard: CreditCard) = saveResult.also {
        calls += "save ${creditCard.expMonth}/${creditCard.expYear}"
    }
    override suspend fun saveAuthorizedCreditCard(creditCard: CreditCard, paymentReference: String) =
        saveResult.also { calls += "save authorized $paymentReference" }
    override fun changeForusCreditsStatus(isOn: Boolean) { calls += "credits $isOn" }
    /**
     * The recorded text uses the method's type flag, and the deletion test compares against it.
     */
    override suspend fun changeSelectedPaymentMethod(userId: Long, paymentMethod: PaymentMethod) =
        selectResult.also { calls += "select ${paymentMethod.type.flag}" }
    override fun setOnBoardingCompleted(completed: Boolean) {}
    override fun isOnBoardingCompleted() = false
    override fun updateTripId(tripId: Long?) {}
}

/**
 * The first dependency is a proxy that answers every call with `userId`, whatever the method.
 * Passing null therefore gives the no-user path that the tests expect to fail. `scope` only drives
 * the in-app message manager.
 */
fun changeSelected(repo: PaymentRepository, scope: CoroutineScope, userId: Long? = 7) = ChangeSelectedPaymentMethod(
    fake { _, _ -> userId },
    repo,
    NotifyDefaultMethodChanged(InAppMessageManager(scope, quietLog)),
    PaymentAnalyticsUseCase(AnalyticsSender(fake(), fake(), quietLog)),
)
