/*
 * Tests UsTokenTransferViewModelImpl from form to confirmation against FakeUsTokenRepository. The
 * view model is built with the sender's own phone, "+3725550000", and the default recipient
 * minimum of 1. A valid form calls transfer and moves to AwaitConfirmation; a full PIN then calls
 * confirmTransfer with the id the transfer returned. Invalid input or a server requirement error
 * keeps the form at FillData.
 */
package com.quasavio.ee.shared.us_token.presentation.transfer

import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.us_token.FakeUsTokenRepository
import com.quasavio.ee.shared.us_token.appSettings
import com.quasavio.ee.shared.us_token.domain.UsTokenConstants.TransferErrorCodes
import com.quasavio.ee.shared.us_token.domain.use_case.ConfirmTransferTokens
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokenConfig
import com.quasavio.ee.shared.us_token.domain.use_case.TransferTokens
import com.quasavio.ee.shared.us_token.quietLog
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

class UsTokenTransferViewModelImplTest {
    /**
     * Unconfined, so click handlers and PIN-driven confirmation run before the next assertion.
     */
    private val dispatcher = UnconfinedTestDispatcher()
    private val repo = FakeUsTokenRepository()
    private lateinit var vm: UsTokenTransferViewModelImpl

    @Before
    fun setUp() {
        Dispatchers.setMain(dispatcher)
        vm = UsTokenTransferViewModelImpl(
            "+3725550000", GetUsTokenConfig(appSettings()), TransferTokens(repo), ConfirmTransferTokens(repo),
            ErrorManager(CoroutineScope(dispatcher), quietLog), quietLog,
        )
    }

    @After
    fun tearDown() = Dispatchers.resetMain()

    private fun fill(phone: String, amount: String) {
        // The surrounding spaces are trimmed before sending, as the "Ann Lee …" record below
        // shows.
        vm.firstName.text.value = " Ann "
        vm.lastName.text.value = "Lee"
        vm.phoneNumber.text.value = phone
        vm.tokensNumber.text.value = amount
    }

    @Test
    fun `a valid form moves to AwaitConfirmation, where a full PIN confirms and transfer resends`() {
        // Spaces are removed from the phone and a comma is read as the decimal point, giving
        // +3725551234 and 2.5.
        fill("+372 555 1234", "2,5")
        vm.stateFlow.value.onTransferClick()
        assertEquals(listOf("Ann Lee +3725551234 2.5"), repo.transfers)
        assertEquals(UsTokenTransferStep.AwaitConfirmation, vm.stateFlow.value.step)

        // Five digits do not confirm; the sixth below sends "t1", the default transferResult id,
        // with the PIN.
        vm.pinNumber.text.value = "12345"
        assertEquals(emptyList<Any>(), repo.confirmed)
        vm.pinNumber.text.value = "123456"
        assertEquals(listOf("t1" to "123456"), repo.confirmed)
        assertNotNull(vm.stateFlow.value.transferSuccessState)

        // In AwaitConfirmation the transfer action sends the transfer again.
        vm.stateFlow.value.onTransferClick()
        assertEquals(2, repo.transfers.size)
        vm.stateFlow.value.onNavigateToPreviousStepClick()
        assertEquals(UsTokenTransferStep.FillData, vm.stateFlow.value.step)
    }

    @Test
    fun `an invalid form or the sender's own phone sends nothing and marks the fields`() {
        // No plus in the phone and a zero amount both fail, while the name stays valid.
        fill("5551234", "0")
        vm.stateFlow.value.onTransferClick()
        assertNotNull(vm.phoneNumber.error.value)
        assertNotNull(vm.tokensNumber.error.value)
        assertNull(vm.firstName.error.value)

        // With its spaces removed this phone equals the sender's own, so it is rejected as well.
        fill("+372 555 0000", "3")
        vm.stateFlow.value.onTransferClick()
        assertNotNull(vm.phoneNumber.error.value)
        assertEquals(emptyList<String>(), repo.transfers)
        assertEquals(UsTokenTransferStep.FillData, vm.stateFlow.value.step)
    }

    @Test
    fun `an unmet server requirement stays on the form and lists the requirement`() {
        // A 400 with the recipient-minimum error code maps to exactly one listed requirement.
        repo.transferResult = Result.failure(
            RemoteApiError.ClientOrigin(HttpStatusCode.BadRequest, TransferErrorCodes.RecipientMinimalAmountNotSatisfied, errorMessage = "min")
        )
        fill("+3725551234", "3")
        vm.stateFlow.value.onTransferClick()
        val state = vm.stateFlow.value
        assertEquals(UsTokenTransferStep.FillData, state.step)
        assertEquals(UsTokenTransferRequirementKey.RecipientMinimalAmount, state.transferErrorState!!.requirements.single().key)
    }
}
