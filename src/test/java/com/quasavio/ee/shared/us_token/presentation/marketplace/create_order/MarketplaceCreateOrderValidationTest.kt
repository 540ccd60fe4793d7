/*
 * Tests MarketplaceCreateOrderViewModelImpl validation in create mode, with a token balance of 3
 * and fake repositories. The amount and price text fields are set directly; the view model
 * rewrites the text and sets errors, which the tests read back as string-resource names. The
 * UnconfinedTestDispatcher runs the view model's work at once, so each assertion right after a
 * text change sees the result. The US locale fixes the decimal format that appears in texts and
 * message arguments.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.create_order

import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.message.InAppMessageManager
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.us_token.FakeMarketplaceRepository
import com.quasavio.ee.shared.us_token.FakeUsTokenRepository
import com.quasavio.ee.shared.us_token.appSettings
import com.quasavio.ee.shared.us_token.details
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType.BUY
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType.SELL
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokenConfig
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokensDetailsFlow
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.CreateOrder
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetCreateOrderSettings
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetOrder
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.UpdateOrder
import com.quasavio.ee.shared.us_token.quietLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.util.Locale

class MarketplaceCreateOrderValidationTest {
    /**
     * Unconfined, so validation and state updates happen eagerly and no advancing is needed.
     */
    private val dispatcher = UnconfinedTestDispatcher()
    /**
     * Balance of 3 tokens, the limit for SELL amounts in these tests.
     */
    private val tokens = FakeUsTokenRepository().apply { details.value = details(3f) }
    private val orders = FakeMarketplaceRepository()
    /**
     * Saved so tearDown can restore the JVM default after forcing US.
     */
    private val locale = Locale.getDefault()

    @Before
    fun setUp() {
        Locale.setDefault(Locale.US)
        Dispatchers.setMain(dispatcher)
    }

    @After
    fun tearDown() {
        Dispatchers.resetMain()
        Locale.setDefault(locale)
    }

    /**
     * recipientMin reaches the view model through GetUsTokenConfig and sets the balance a BUY
     * order needs.
     */
    private fun viewModel(recipientMin: Float = 1f): MarketplaceCreateOrderViewModelImpl {
        val scope = CoroutineScope(dispatcher)
        return MarketplaceCreateOrderViewModelImpl(
            MarketplaceCreateOrderConfig(isEditMode = false, orderId = 0),
            GetUsTokensDetailsFlow(tokens), GetUsTokenConfig(appSettings(recipientMin)),
            GetOrder(orders), GetCreateOrderSettings(orders), CreateOrder(orders), UpdateOrder(orders),
            InAppMessageManager(scope, quietLog), ErrorManager(scope, quietLog), quietLog,
        )
    }

    /** A message's string name, with its arguments when it has any. */
    private fun UiText?.id() = (this as UiText.StringResource).let { t -> t.id + if (t.args.isEmpty()) "" else t.args.joinToString(prefix = " [", postfix = "]") }

    @Test
    fun `a SELL amount is whole tokens within the balance and a price is at least 0_1 with two decimals`() {
        val vm = viewModel()
        // The type starts as BUY, so SELL must be picked before SELL rules apply.
        vm.stateFlow.value.onTypeSelected(SELL)
        vm.amount.text.value = "4"
        // 4 is above the balance of 3.
        assertEquals("marketplace_order_insufficient_balance", vm.amount.error.value.id())
        vm.amount.text.value = "2.5"
        // SELL takes whole tokens, so the decimal point is dropped from the input rather than
        // rejected.
        assertEquals("25", vm.amount.text.value)
        vm.amount.text.value = "2"
        vm.price.text.value = "0.05"
        // 0.05 is below the minimum price, which is passed as the message argument 0.1.
        assertEquals("marketplace_order_price_too_low [0.1]", vm.price.error.value.id())
        assertFalse(vm.stateFlow.value.createButton.enabled)
        vm.price.text.value = "1.505"
        // The price input is cut at two decimals, so 1.505 becomes 1.50 and is not rounded up to
        // 1.51.
        assertEquals("1.50", vm.price.text.value)
        assertNull(vm.amount.error.value ?: vm.price.error.value)
        assertTrue(vm.stateFlow.value.createButton.enabled)

        vm.stateFlow.value.createButton.onClick()
        // The click creates one order with the 2 tokens and 1.5 price entered above.
        assertEquals(listOf(2f to 1.5f), orders.created.map { it.tokensAmount to it.unitPrice })
    }

    @Test
    fun `a SELL amount over the balance is checked again when the balance changes`() {
        val vm = viewModel()
        vm.stateFlow.value.onTypeSelected(SELL)
        vm.amount.text.value = "4"
        vm.price.text.value = "1"
        assertFalse(vm.stateFlow.value.createButton.enabled)
        // Raising the balance to 5 clears the error on amount 4 without the amount being retyped.
        tokens.details.value = details(5f)
        assertNull(vm.amount.error.value)
        assertTrue(vm.stateFlow.value.createButton.enabled)
    }

    @Test
    fun `a BUY order needs the recipient minimum balance, else the requirements alert shows`() {
        // A minimum of 5 against a balance of 3 fails the BUY requirement.
        val vm = viewModel(recipientMin = 5f)
        assertEquals(BUY, vm.stateFlow.value.type)
        vm.amount.text.value = "10"
        vm.price.text.value = "1"
        // The click shows the requirements alert instead of creating an order.
        vm.stateFlow.value.createButton.onClick()
        assertEquals("marketplace_req_min_amount_alert_title", vm.stateFlow.value.requirementsAlertState!!.title.id())
        assertTrue(orders.created.isEmpty())
        // The primary button dismisses the alert.
        vm.stateFlow.value.requirementsAlertState!!.onPrimaryClicked()
        assertNull(vm.stateFlow.value.requirementsAlertState)
    }

    @Test
    fun `any amount is offered for BUY only and counts as a valid amount`() {
        val vm = viewModel()
        assertTrue(vm.stateFlow.value.isAnyAmountVisible)
        // With any amount on, a BUY order needs only a price, with no amount typed.
        vm.stateFlow.value.onAnyAmountToggle()
        vm.price.text.value = "2"
        assertTrue(vm.stateFlow.value.createButton.enabled)
        // Switching to SELL hides any amount and turns it off, so the empty amount disables create
        // again.
        vm.stateFlow.value.onTypeSelected(SELL)
        assertFalse(vm.stateFlow.value.isAnyAmountVisible || vm.stateFlow.value.anyAmount)
        assertFalse(vm.stateFlow.value.createButton.enabled)
    }
}
