/*
 * Checks the card-number rules of CreditCardType, the expiry, security-code and holder validators,
 * and the add-card flow that runs on top of them. The flow test fills the view model's text
 * fields, watches the save button become enabled, then saves twice. The first save gets an
 * authorization-needed error, and the second runs once authorization completes. It checks the
 * order of repository calls and emitted events, with Main pointed at the test scheduler so both
 * run deterministically.
 */
package com.quasavio.ee.shared.payment

import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.util.getCurrentLocalDate
import com.quasavio.ee.shared.core_analytics.AnalyticsSender
import com.quasavio.ee.shared.payment.domain.error.CardAuthorizationNeededError
import com.quasavio.ee.shared.payment.domain.model.CreditCardType
import com.quasavio.ee.shared.payment.domain.model.PaymentMethod
import com.quasavio.ee.shared.payment.domain.model.PaymentMethodType
import com.quasavio.ee.shared.payment.domain.use_case.AddCreditCard
import com.quasavio.ee.shared.payment.domain.use_case.IsValidCreditCardExpiry
import com.quasavio.ee.shared.payment.domain.use_case.IsValidCreditCardHolder
import com.quasavio.ee.shared.payment.domain.use_case.IsValidCreditCardSecurityCode
import com.quasavio.ee.shared.payment.domain.use_case.PaymentAnalyticsUseCase
import com.quasavio.ee.shared.payment.presentation.addcreditcard.AddCreditCardUiEvent
import com.quasavio.ee.shared.payment.presentation.addcreditcard.AddCreditCardViewModelImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CreditCardValidationTest {

    /**
     * Taken from today's date so the expiry cases stay in the future, or in the past, whenever the
     * test runs.
     */
    private val nextYear = getCurrentLocalDate().year + 1

    @Test
    fun numberNeedsItsTypesPrefixLengthAndLuhnChecksum() {
        assertEquals(CreditCardType.Visa, CreditCardType.forCardNumber("4242424242424242"))
        assertTrue(CreditCardType.Visa.validate("4242424242424242"))
        // Changing the last digit breaks the checksum. A 12-digit number is too short, spaces are
        // not accepted, and the Mastercard type rejects a Visa number.
        assertFalse(CreditCardType.Visa.validate("4242424242424241"))
        assertFalse(CreditCardType.Visa.validate("424242424242"))
        assertFalse(CreditCardType.Visa.validate("4242 4242 4242 4242"))
        assertFalse(CreditCardType.Mastercard.validate("4242424242424242"))
        // Amex accepts a 15-digit number.
        assertTrue(CreditCardType.Amex.validate("378282246310005"))
        // Declaration order decides: 622 is Discover, not UnionPay.
        assertEquals(CreditCardType.Discover, CreditCardType.forCardNumber("6221260000000000"))
        // A number starting 620 falls outside the Discover prefix and is typed as UnionPay.
        assertEquals(CreditCardType.UnionPay, CreditCardType.forCardNumber("6200000000000005"))
    }

    @Test
    fun expirySecurityCodeAndHolderRules() {
        val expiry = IsValidCreditCardExpiry()
        // Month 12 of next year is valid. Month 13, a year two back and a non-numeric month are
        // not.
        assertTrue(expiry("12", "$nextYear"))
        assertFalse(expiry("13", "$nextYear"))
        assertFalse(expiry("12", "${nextYear - 2}"))
        assertFalse(expiry("ab", "$nextYear"))

        val cvc = IsValidCreditCardSecurityCode()
        // Visa takes three digits and rejects four. Amex accepts four. A letter fails.
        assertTrue(cvc("123", CreditCardType.Visa))
        assertFalse(cvc("1234", CreditCardType.Visa))
        assertTrue(cvc("1234", CreditCardType.Amex))
        assertFalse(cvc("12a", CreditCardType.Visa))

        val holder = IsValidCreditCardHolder()
        // A name with a space passes. Whitespace only fails, as do digits and hyphens.
        assertTrue(holder("Mari Maasikas"))
        assertFalse(holder("  "))
        assertFalse(holder("4242 4242-4242"))
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun saveIsOfferedForAValidCardAndAuthorizationRepeatsItWithTheReference() = runTest {
        // Main has to share runTest's scheduler so runCurrent also runs the view model's work, and
        // finally restores it even if an assertion fails.
        Dispatchers.setMain(UnconfinedTestDispatcher(testScheduler))
        try {
            val saved = PaymentMethod(PaymentMethodType.CreditCard(2, "EVERYPAY", "credit_card", 9, "4242"), null, false)
            val repo = FakePaymentRepository()
            val viewModel = AddCreditCardViewModelImpl(
                IsValidCreditCardHolder(), IsValidCreditCardExpiry(), IsValidCreditCardSecurityCode(),
                AddCreditCard(repo, backgroundScope, changeSelected(repo, backgroundScope)),
                PaymentAnalyticsUseCase(AnalyticsSender(fake(), fake(), quietLog)),
                ErrorManager(backgroundScope, quietLog), quietLog,
            )
            val events = mutableListOf<AddCreditCardUiEvent>()
            // Collects every event for the whole test, so the list below covers all four in order.
            backgroundScope.launch { viewModel.eventFlow.toList(events) }

            viewModel.numberState.text.value = "4242424242424242"
            // Expiry is typed as month then two-digit year, while the repository call below shows
            // the full year.
            viewModel.expiryState.text.value = "12${nextYear % 100}"
            viewModel.cvcState.text.value = "123"
            runCurrent()
            // Number, expiry and code are valid, but save stays disabled until a holder is
            // entered.
            assertFalse(viewModel.stateFlow.value.isSaveButtonEnabled)
            viewModel.holderState.text.value = "Mari Maasikas"
            runCurrent()
            assertTrue(viewModel.stateFlow.value.isSaveButtonEnabled)

            // The first save fails with an authorization-needed error. That emits the
            // authorization request with both URLs and leaves loading on.
            repo.saveResult = Result.failure(CardAuthorizationNeededError("ref-1", "https://pay.test/a", "https://end.test"))
            viewModel.stateFlow.value.onSaveClick()
            assertTrue(viewModel.stateFlow.value.loading)
            // Set before completion, so the repeated save succeeds.
            repo.saveResult = Result.success(saved)
            // Completion repeats the save with the reference from the error. On success the saved
            // method is selected and the screen navigates back.
            viewModel.stateFlow.value.onAuthorizationCompleted()
            runCurrent()

            // One plain save, one save with reference ref-1, then selecting the saved card's
            // EVERYPAY method, in that order.
            assertEquals(listOf("save 12/$nextYear", "save authorized ref-1", "select EVERYPAY"), repo.calls)
            // The two focus events come from the number and expiry filling up, before any save.
            assertEquals(
                listOf(
                    AddCreditCardUiEvent.OnRequestExpiryFocus,
                    AddCreditCardUiEvent.OnRequestCvcFocus,
                    AddCreditCardUiEvent.OnAuthorizationRequested("https://pay.test/a", "https://end.test"),
                    AddCreditCardUiEvent.OnNavigateBack,
                ),
                events,
            )
        } finally {
            Dispatchers.resetMain()
        }
    }
}
