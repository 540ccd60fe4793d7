/*
 * Drives the add-card screen. The four text flows feed a combined check that sets the card type
 * and the save button, and two collectors send focus events as the number and expiry fill up. A
 * save click builds a CreditCard and calls save. save shows loading, calls addCreditCard, and then
 * navigates back, reports an error, or parks the card until an authorization callback resumes or
 * drops it. UI events pass through a buffered channel that is read as a flow.
 */
package com.quasavio.ee.shared.payment.presentation.addcreditcard

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.presentation.errors.UiTextError
import com.quasavio.ee.shared.core.presentation.errors.toDisplayMessage
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.payment.PaymentConstants
import com.quasavio.ee.shared.payment.domain.error.CardAuthorizationNeededError
import com.quasavio.ee.shared.payment.domain.model.CreditCard
import com.quasavio.ee.shared.payment.domain.model.CreditCardType
import com.quasavio.ee.shared.payment.domain.use_case.AddCreditCard
import com.quasavio.ee.shared.payment.domain.use_case.IsValidCreditCardExpiry
import com.quasavio.ee.shared.payment.domain.use_case.IsValidCreditCardHolder
import com.quasavio.ee.shared.payment.domain.use_case.IsValidCreditCardSecurityCode
import com.quasavio.ee.shared.payment.domain.use_case.PaymentAnalyticsUseCase
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The fields hold what the card UI stores: number and CVC as digits, expiry as four digits MMYY
 * (read as month MM of year 20YY) and the holder as typed. Save is enabled only while all four are
 * valid. A card that needs authorization keeps loading until the authorization page reports back,
 * then the save is repeated with the payment reference.
 */
class AddCreditCardViewModelImpl(
    private val isValidCreditCardHolder: IsValidCreditCardHolder,
    private val isValidCreditCardExpiry: IsValidCreditCardExpiry,
    private val isValidCreditCardSecurityCode: IsValidCreditCardSecurityCode,
    private val addCreditCard: AddCreditCard,
    private val paymentAnalyticsUseCase: PaymentAnalyticsUseCase,
    private val errorManager: ErrorManager,
    private val logger: Logger,
) : AddCreditCardViewModel() {

    /**
     * The running save; onSaveClick checks it so that a second click while it runs starts nothing.
     */
    private var saveJob: Job? = null
    /**
     * Set only in save's failure branch and cleared by either authorization callback, so a
     * repeated callback finds null and returns.
     */
    private var pendingAuthorization: Pair<CreditCard, String>? = null

    private val mStateFlow = MutableStateFlow(
        AddCreditCardUiState(
            onSaveClick = ::onSaveClick,
            onAuthorizationCompleted = ::onAuthorizationCompleted,
            onAuthorizationCancelled = ::onAuthorizationCancelled,
        )
    )
    /**
     * Buffered, so the sends below do not suspend while the buffer has room even if nobody
     * collects; receiveAsFlow hands each event to only one collector.
     */
    private val eventChannel = Channel<AddCreditCardUiEvent>(Channel.BUFFERED)

    override val stateFlow: CommonStateFlow<AddCreditCardUiState> = mStateFlow.cStateFlow()
    override val eventFlow: CommonFlow<AddCreditCardUiEvent> = eventChannel.receiveAsFlow().cFlow()

    private val number = MutableStateFlow("")
    private val expiry = MutableStateFlow("")
    private val cvc = MutableStateFlow("")
    private val holder = MutableStateFlow("")

    override val numberState: TextFieldUiState = TextFieldUiState(text = number.cMutableStateFlow())
    override val expiryState: TextFieldUiState = TextFieldUiState(text = expiry.cMutableStateFlow())
    override val cvcState: TextFieldUiState = TextFieldUiState(text = cvc.cMutableStateFlow())
    override val holderState: TextFieldUiState = TextFieldUiState(text = holder.cMutableStateFlow())

    init {
        // Runs once at start, because each StateFlow already holds "", and again after any edit,
        // recomputing the type and the button from all four values each time.
        combine(number, expiry, cvc, holder) { number, expiry, cvc, holder ->
            val cardType = CreditCardType.forCardNumber(number)
            mStateFlow.update {
                it.copy(
                    cardType = cardType,
                    isSaveButtonEnabled = cardType.validate(number) &&
                        isValidCreditCardExpiry(expiry.expiryMonth(), expiry.expiryYear()) &&
                        isValidCreditCardSecurityCode(cvc, cardType) &&
                        isValidCreditCardHolder(holder),
                )
            }
        }.launchIn(scope)

        // A complete, valid number moves on to the expiry, and a complete, valid expiry to the CVC.
        scope.launch {
            // A StateFlow replays its current value and skips repeats, so the focus event goes out
            // once per distinct complete number, and again if the number is edited and completed
            // again.
            number.collect {
                val cardType = CreditCardType.forCardNumber(it)
                if (it.length == cardType.maxCardLength && cardType.validate(it)) {
                    eventChannel.send(AddCreditCardUiEvent.OnRequestExpiryFocus)
                }
            }
        }
        scope.launch {
            expiry.collect {
                // For any length but four, expiryYear hands "" to the validator; "0528" is checked
                // as month "05" of year "2028", while "052" is checked as "05" and "".
                if (isValidCreditCardExpiry(it.expiryMonth(), it.expiryYear())) {
                    eventChannel.send(AddCreditCardUiEvent.OnRequestCvcFocus)
                }
            }
        }
    }

    private fun onSaveClick() {
        val state = mStateFlow.value
        // Reads the button state that the combine last wrote, so a click before the fields
        // validate does nothing.
        if (!state.isSaveButtonEnabled || saveJob?.isActive == true) return
        // The holder is trimmed only for the saved card; the button check in init ran on the
        // untrimmed text.
        val card = CreditCard(
            number = number.value,
            holder = holder.value.trim(),
            expMonth = expiry.value.expiryMonth(),
            expYear = expiry.value.expiryYear(),
            cvc = cvc.value,
        )
        save(card, null)
    }

    private fun onAuthorizationCompleted() {
        // Clearing the pending card before save means the same authorization cannot be resumed
        // twice.
        val (card, paymentReference) = pendingAuthorization ?: return
        pendingAuthorization = null
        logger.i { "Card authorization completed" }
        save(card, paymentReference)
    }

    private fun onAuthorizationCancelled() {
        logger.i { "Card authorization cancelled" }
        pendingAuthorization = null
        // Only loading is reset; the fields keep their values, so save can be pressed again.
        mStateFlow.update { it.copy(loading = false) }
    }

    private fun save(card: CreditCard, paymentReference: String?) {
        // Read before the coroutine starts, so analytics reports the type that was shown when save
        // began.
        val cardType = mStateFlow.value.cardType
        saveJob = scope.launch {
            logger.i { "Add credit card. Authorized: ${paymentReference != null}" }
            mStateFlow.update { it.copy(loading = true) }
            // On a retry this is the reference from the earlier authorization error; on the first
            // try it is null.
            addCreditCard(card, paymentReference)
                .onSuccess {
                    logger.i { "Add credit card succeeded" }
                    paymentAnalyticsUseCase.sendCardAddedEvent("${card.expMonth}/${card.expYear}", cardType.name)
                    eventChannel.send(AddCreditCardUiEvent.OnNavigateBack)
                }
                .onFailure { error ->
                    if (error is CardAuthorizationNeededError) {
                        // Loading stays on while the authorization page is open.
                        logger.i { "Add credit card needs authorization" }
                        pendingAuthorization = card to error.paymentReference
                        eventChannel.send(AddCreditCardUiEvent.OnAuthorizationRequested(error.paymentUrl, error.endUrl))
                        // Leaving the coroutine here skips the loading reset at its end.
                        return@launch
                    }
                    logger.e { "Add credit card failed. Error: ${error.message}" }
                    // Errors with no text of their own show the generic saving error.
                    errorManager.pushError(
                        if (error.toDisplayMessage() == null) {
                            UiTextError(uiTextResource(PaymentConstants.Text.AddCreditCardError), error.message)
                        } else error
                    )
                }
            // Reached after success and after ordinary failures, so loading ends in both cases.
            mStateFlow.update { it.copy(loading = false) }
        }
    }

    private fun String.expiryMonth(): String = take(2)

    /**
     * Four characters give the year 20YY ("0528" gives "2028"); any other length gives "".
     */
    private fun String.expiryYear(): String = if (length == 4) "20${drop(2)}" else ""
}
