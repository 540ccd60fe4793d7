/*
 * Tests the tips screen and the custom-amount dialog under the default app settings. `tips()`
 * builds a `TipsViewModelImpl` for trip 7 with a starting amount and an after-trip flag. Its
 * updates go through `UpdateTipsAmount` to a `FakeTripRepository`, whose `sentTips` shows what was
 * sent. Setup forces the US locale and an unconfined Main dispatcher so clicks update state and
 * send before the next line runs, and teardown restores both.
 */
package com.quasavio.ee.shared.trip.presentation.tips

import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.trip.FakeTripRepository
import com.quasavio.ee.shared.trip.defaultAppSettings
import com.quasavio.ee.shared.trip.domain.model.UpdateTipsAmountData
import com.quasavio.ee.shared.trip.domain.use_case.UpdateTipsAmount
import com.quasavio.ee.shared.trip.presentation.tips.custom_amount.OnAmountConfirmed
import com.quasavio.ee.shared.trip.presentation.tips.custom_amount.TipsAddCustomAmountUiEvent
import com.quasavio.ee.shared.trip.presentation.tips.custom_amount.TipsAddCustomAmountViewModelImpl
import com.quasavio.ee.shared.trip.quietLog
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class TipAmountsTest {
    /**
     * One unconfined dispatcher serves as Main, as the `ErrorManager` scope and as the `runTest`
     * dispatcher.
     */
    private val dispatcher = UnconfinedTestDispatcher()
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
     * Each test here passes `hasConfirmButton = true` and currency "EUR" and varies only the
     * amount, the after-trip flag and the repository.
     */
    private fun tips(amount: Float, afterTrip: Boolean, repo: FakeTripRepository = FakeTripRepository()) =
        TipsViewModelImpl(
            defaultAppSettings(), TipsConfig(7, amount, "EUR", afterTrip, hasConfirmButton = true),
            updateTipsAmount = UpdateTipsAmount(repo),
            errorManager = ErrorManager(CoroutineScope(dispatcher), quietLog),
            log = quietLog,
        )

    @Test
    fun `buttons are zero, the defaults, then a custom slot holding an applied amount not among them`() {
        // With defaults 1 and 2 the buttons are 0, 1, 2 and a custom slot. An amount of 3 is not
        // among them, so the slot holds 3 and is titled "3 €".
        val custom = tips(3f, afterTrip = false).stateFlow.value
        assertEquals(listOf(0f, 1f, 2f, 3f), custom.buttons.map { it.amount })
        assertEquals(3f, custom.amount)
        assertEquals("3 €", (custom.buttons.last().title as UiText.Raw).value)

        // An amount of 2 matches a default, so the custom slot holds 0 and shows its generic
        // label.
        val preset = tips(2f, afterTrip = false).stateFlow.value
        assertEquals(listOf(0f, 1f, 2f, 0f), preset.buttons.map { it.amount })
        assertEquals(2f, preset.amount)
        assertEquals("tips_custom_amount_button", (preset.buttons.last().title as UiText.StringResource).id)

        // After the trip a non-zero amount means the controls are disabled and no confirm button
        // shows. With 0 the confirm button shows but stays disabled until something is picked.
        val tipped = tips(2f, afterTrip = true).stateFlow.value
        assertEquals(true to false, tipped.disabled to tipped.confirmButtonVisible)
        val notYet = tips(0f, afterTrip = true).stateFlow.value
        assertEquals(listOf(false, true, false), listOf(notYet.disabled, notYet.confirmButtonVisible, notYet.confirmButtonEnabled))
    }

    @Test
    fun `during the trip a pick is sent at once and rolled back on failure, after it waits for confirm`() {
        val during = FakeTripRepository()
        val vm = tips(1f, afterTrip = false, repo = during)
        // During the trip, clicking the third button (amount 2) sends at once, with trip 7 and
        // amount 2 in the data.
        vm.stateFlow.value.let { it.onButtonClick(it.buttons[2]) }
        assertEquals(listOf(UpdateTipsAmountData(7, 2f, 1)), during.sentTips)
        // The next send fails, so the custom 4.5 is expected to roll back to the last accepted
        // amount, 2.
        during.tipsResult = Result.failure(IllegalStateException("rejected"))
        vm.stateFlow.value.onCustomAmountConfirm(4.5f)
        assertEquals(2f, vm.stateFlow.value.amount)

        val after = FakeTripRepository()
        val afterVm = tips(0f, afterTrip = true, repo = after)
        // After the trip a pick sends nothing. Confirm sends the picked 1 and then disables the
        // controls.
        afterVm.stateFlow.value.let { it.onButtonClick(it.buttons[1]) }
        assertTrue(after.sentTips.isEmpty())
        afterVm.stateFlow.value.onConfirmButtonClick()
        assertEquals(listOf(1f), after.sentTips.map { it.amount })
        assertTrue(afterVm.stateFlow.value.disabled)
    }

    @Test
    fun `a custom amount must lie within the inclusive bounds`() = runTest(dispatcher) {
        // The bounds come from the default settings. Emitted events are collected in the
        // background so they can be compared in order.
        val vm = TipsAddCustomAmountViewModelImpl(null, Currency("EUR", "€"), defaultAppSettings(), quietLog)
        val events = mutableListOf<TipsAddCustomAmountUiEvent>()
        backgroundScope.launch { vm.eventFlow.toList(events) }
        fun apply(text: String) {
            vm.amountState.text.value = text
            vm.stateFlow.value.onApplyClick()
        }
        // The values 0.4 and 25.1 lie outside the bounds, set the supporting text as the error and
        // emit nothing. The values 0.5 and 25 are accepted, so both ends are inclusive, and each
        // emits an `OnAmountConfirmed`.
        apply("0.4")
        assertEquals(vm.amountState.supportingText, vm.amountState.error.value)
        apply("25.1")
        assertEquals(vm.amountState.supportingText, vm.amountState.error.value)
        assertTrue(events.isEmpty())
        apply("0.5")
        assertNull(vm.amountState.error.value)
        apply("25")
        assertEquals(listOf(OnAmountConfirmed(0.5f), OnAmountConfirmed(25f)), events)
        assertNull(vm.amountState.error.value)
    }
}
