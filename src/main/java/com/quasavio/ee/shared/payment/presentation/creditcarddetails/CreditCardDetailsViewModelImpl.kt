/*
 * Loads one card by id as soon as it is created, shows it masked, and deletes it when asked.
 * Loading runs in the view model's own scope, but deletion runs in appScope. A failed load and a
 * successful delete both emit OnNavigateBack through a buffered channel. That channel is read with
 * receiveAsFlow, so each event reaches only one collector. A failed delete is passed to
 * errorManager and the screen stays open.
 */
package com.quasavio.ee.shared.payment.presentation.creditcarddetails

import co.touchlab.kermit.Logger

import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.payment.domain.model.PaymentMethodType
import com.quasavio.ee.shared.payment.domain.use_case.DeleteCreditCard
import com.quasavio.ee.shared.payment.domain.use_case.GetCreditCard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CreditCardDetailsViewModelImpl(
    private val cardId: Long,
    private val getCreditCard: GetCreditCard,
    private val deleteCreditCard: DeleteCreditCard,
    private val appScope: CoroutineScope,
    private val errorManager: ErrorManager,
    private val log: Logger,
) : CreditCardDetailsViewModel() {
    /**
     * Tracks the running delete so a repeat tap can be ignored.
     */
    private var deleteCreditCardJob: Job? = null

    private val mStateFlow = MutableStateFlow(CreditCardDetailsUiState())
    /**
     * Buffered, so send returns without waiting for a collector until the buffer fills.
     */
    private val eventChannel = Channel<CreditCardDetailsUiEvent>(capacity = Channel.BUFFERED)

    override val stateFlow: CommonStateFlow<CreditCardDetailsUiState> = mStateFlow.cStateFlow()
    override val eventFlow: CommonFlow<CreditCardDetailsUiEvent> = eventChannel.receiveAsFlow().cFlow()

    init {
        scope.launch {
            loadCardDetails()
        }
    }

    private suspend fun loadCardDetails() {
        log.i { "Get credit card. Id: $cardId" }

        val result = getCreditCard(cardId)

        result.onSuccess { paymentMethod ->
            log.i { "Get credit card succeeded" }

            // Assumes the id names a credit card; any other payment type makes this cast throw.
            val cardDetails = paymentMethod.type as PaymentMethodType.CreditCard
            // For lastFourDigits "1234" the number shows as "•••• 1234". The delete handler is
            // wired only here, so delete works only after a successful load.
            mStateFlow.update {
                it.copy(
                    number = "•••• ${cardDetails.lastFourDigits}",
                    onDeleteClick = ::deleteCreditCard,
                )
            }
        }

        result.onFailure { throwable ->
            log.e { "Get credit card failed. Error: ${throwable.message}" }
            sendOnNavigateBackEvent()
        }
    }

    private fun deleteCreditCard() {
        // Skips the call while a delete is still active; a finished or failed job allows a retry.
        if (deleteCreditCardJob?.isActive == true) return

        deleteCreditCardJob = appScope.launch {
            log.i { "Delete credit card" }

            val result = deleteCreditCard(cardId)

            result.onSuccess {
                log.i { "Delete credit card succeeded" }
                sendOnNavigateBackEvent()
            }

            result.onFailure { error ->
                log.e { "Delete credit card failed. Error: ${error.message}" }
                errorManager.pushError(error)
            }
        }
    }

    /**
     * Suspends only when the channel buffer is full.
     */
    private suspend fun sendOnNavigateBackEvent() {
        eventChannel.send(CreditCardDetailsUiEvent.OnNavigateBack)
    }
}
