/*
 * Runs the token transfer screen. Five text flows back the form fields, and four of them have
 * error flows that init clears on each edit; the PIN flow triggers confirm instead.
 * onTransferClick validates the form or reuses the stored Transfer, calls transferTokens and moves
 * to AwaitConfirmation. confirm calls confirmTransferTokens and fills the success dialog state.
 * Both failures go through handleError. Both entry points check the loading flag before they start
 * work.
 */
package com.quasavio.ee.shared.us_token.presentation.transfer

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.us_token.domain.UsTokenConstants
import com.quasavio.ee.shared.us_token.domain.UsTokenConstants.Text
import com.quasavio.ee.shared.us_token.domain.UsTokenConstants.TextArgs
import com.quasavio.ee.shared.us_token.domain.UsTokenConstants.TransferErrorCodes
import com.quasavio.ee.shared.us_token.domain.model.Transfer
import com.quasavio.ee.shared.us_token.domain.use_case.ConfirmTransferTokens
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokenConfig
import com.quasavio.ee.shared.us_token.domain.use_case.TransferTokens
import com.quasavio.ee.shared.us_token.domain.validation.UsTokenTransferValidation
import com.quasavio.ee.shared.us_token.presentation.transfer.UsTokenTransferUiState.Companion.formatRequirementAmount
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock

/**
 * Two steps: the form (FillData) starts a transfer, and the PIN sent by SMS confirms it
 * (AwaitConfirmation). On the second step onTransferClick resends the code by starting the
 * transfer again. A complete PIN is confirmed as soon as it is typed.
 *
 * username is the sender's phone number; the recipient may not be the sender.
 */
internal class UsTokenTransferViewModelImpl(
    private val username: String,
    private val getUsTokenConfig: GetUsTokenConfig,
    private val transferTokens: TransferTokens,
    private val confirmTransferTokens: ConfirmTransferTokens,
    private val errorManager: ErrorManager,
    private val log: Logger,
) : UsTokenTransferViewModel() {

    /**
     * The handlers are bound once as function references, and every copy made by update carries
     * them along.
     */
    private val mStateFlow = MutableStateFlow(
        UsTokenTransferUiState(
            onTransferClick = ::onTransferClick,
            onNavigateToPreviousStepClick = ::onNavigateToPreviousStepClick,
        )
    )
    override val stateFlow: CommonStateFlow<UsTokenTransferUiState> = mStateFlow.cStateFlow()

    private val firstNameText = MutableStateFlow("")
    private val firstNameError = MutableStateFlow<UiText?>(null)
    override val firstName = TextFieldUiState(
        label = uiTextResource(Text.TransferRecipientFirstNameLabel),
        text = firstNameText.cMutableStateFlow(),
        error = firstNameError.cStateFlow(),
    )

    private val lastNameText = MutableStateFlow("")
    private val lastNameError = MutableStateFlow<UiText?>(null)
    override val lastName = TextFieldUiState(
        label = uiTextResource(Text.TransferRecipientLastNameLabel),
        text = lastNameText.cMutableStateFlow(),
        error = lastNameError.cStateFlow(),
    )

    private val phoneNumberText = MutableStateFlow("")
    private val phoneNumberError = MutableStateFlow<UiText?>(null)
    override val phoneNumber = TextFieldUiState(
        label = uiTextResource(Text.TransferRecipientPhoneNumberLabel),
        text = phoneNumberText.cMutableStateFlow(),
        error = phoneNumberError.cStateFlow(),
    )

    private val tokensNumberText = MutableStateFlow("")
    private val tokensNumberError = MutableStateFlow<UiText?>(null)
    override val tokensNumber = TextFieldUiState(
        label = uiTextResource(Text.TransferTokensAmountLabel),
        placeholder = uiTextResource(Text.TransferTokensAmountPlaceholder),
        text = tokensNumberText.cMutableStateFlow(),
        error = tokensNumberError.cStateFlow(),
    )

    /**
     * No error flow here: after a failed confirmation the PIN is cleared and handleError reports
     * the problem.
     */
    private val pinNumberText = MutableStateFlow("")
    override val pinNumber = TextFieldUiState(
        label = uiTextResource(Text.TransferPinCodeLabel),
        text = pinNumberText.cMutableStateFlow(),
        maxCharacterCount = UsTokenConstants.TransferPinCodeDigits,
    )

    /**
     * The transfer being confirmed; its id comes from the server.
     */
    private var transfer: Transfer? = null

    /**
     * drop(1) skips the value each StateFlow replays on collection, so only real edits clear an
     * error; because StateFlow skips equal values, writing the same text again leaves the error in
     * place.
     */
    init {
        // Editing a field clears its error.
        firstNameText.drop(1).onEach { firstNameError.value = null }.launchIn(scope)
        lastNameText.drop(1).onEach { lastNameError.value = null }.launchIn(scope)
        phoneNumberText.drop(1).onEach { phoneNumberError.value = null }.launchIn(scope)
        tokensNumberText.drop(1).onEach { tokensNumberError.value = null }.launchIn(scope)
        // No drop here: the current PIN is checked at start as well, and confirm returns while
        // there is no transfer or the step is not AwaitConfirmation.
        pinNumberText.onEach { code ->
            if (UsTokenTransferValidation.validatePinCode(code)) confirm(code)
        }.launchIn(scope)
    }

    private fun onTransferClick() {
        if (mStateFlow.value.loading) return
        // On the form step an invalid form ends here with its errors already shown; on the PIN
        // step a missing transfer ends it.
        val data = when (mStateFlow.value.step) {
            UsTokenTransferStep.FillData -> validatedTransfer() ?: return
            // Resending the code starts the same transfer again.
            UsTokenTransferStep.AwaitConfirmation -> transfer ?: return
        }
        scope.launch {
            log.i { "Start transfer: $data" }
            mStateFlow.update { it.copy(loading = true) }
            // The id is reset to Transfer.NEW_ID, so a resend goes out as a new transfer and the
            // server's reply replaces the stored one.
            transferTokens(TransferTokens.Params(data.copy(id = Transfer.NEW_ID)))
                .onSuccess { started ->
                    log.i { "Transfer started: $started" }
                    transfer = started
                    // Clears any code typed for the earlier transfer so it cannot be confirmed
                    // against the new one.
                    pinNumberText.value = ""
                    // The resend unlocks at the current time plus the configured interval; at
                    // 1_000_000 ms with a 60 s interval it unlocks at 1_060_000.
                    val interval = getUsTokenConfig().transferResendCodeInterval
                    mStateFlow.update {
                        it.copy(
                            loading = false,
                            step = UsTokenTransferStep.AwaitConfirmation,
                            resendPinEnabledTs = Clock.System.now().toEpochMilliseconds() +
                                interval.inWholeMilliseconds,
                        )
                    }
                }
                .onFailure { error ->
                    log.e(throwable = error) { "Transfer failed" }
                    // Loading is cleared before handleError, which may also change the step.
                    mStateFlow.update { it.copy(loading = false) }
                    handleError(error)
                }
        }
    }

    private fun confirm(code: String) {
        // Captured once, so the confirmation and the success text use the same transfer even if a
        // resend replaces the stored one in the meantime.
        val current = transfer ?: return
        // Stops PIN edits on the form step, or while a request is running, from starting a
        // confirmation.
        if (mStateFlow.value.step != UsTokenTransferStep.AwaitConfirmation || mStateFlow.value.loading) return
        scope.launch {
            log.i { "Confirm transfer: $current" }
            mStateFlow.update { it.copy(loading = true) }
            confirmTransferTokens(ConfirmTransferTokens.Params(current, code))
                .onSuccess {
                    log.i { "Transfer confirmed" }
                    // The dialog shows the formatted amount and the recipient's first and last
                    // name joined by a space.
                    mStateFlow.update {
                        it.copy(
                            loading = false,
                            transferSuccessState = UsTokenTransferSuccessUiState(
                                amount = formatRequirementAmount(current.amount),
                                recipient = "${current.recipientFirstname} ${current.recipientLastname}",
                                onConfirmClick = ::onSuccessConfirmClick,
                            ),
                        )
                    }
                }
                .onFailure { error ->
                    log.e(throwable = error) { "Transfer confirmation failed" }
                    // The PIN is cleared so it has to be typed again; the new code differs from
                    // "", so it triggers confirm.
                    pinNumberText.value = ""
                    mStateFlow.update { it.copy(loading = false) }
                    handleError(error)
                }
        }
    }

    /**
     * Checks the form, marks each invalid field and returns the transfer when all are valid.
     */
    private fun validatedTransfer(): Transfer? {
        // Input is normalized before checking: names are trimmed, all whitespace is removed from
        // the phone ("+1 23 45" becomes "+12345"), and a decimal comma is accepted, so "1,5"
        // parses to 1.5.
        val first = firstNameText.value.trim()
        val last = lastNameText.value.trim()
        val phone = phoneNumberText.value.filterNot { it.isWhitespace() }
        val amount = tokensNumberText.value.trim().replace(',', '.').toFloatOrNull()

        val nameError = uiTextResource(Text.TransferRecipientNameInvalidError)
        // Every field is checked and marked before any decision, so all errors show at once rather
        // than only the first; both names use the same message.
        firstNameError.value = nameError.takeUnless { UsTokenTransferValidation.validateRecipientFirstname(first) }
        lastNameError.value = nameError.takeUnless { UsTokenTransferValidation.validateRecipientLastname(last) }
        phoneNumberError.value = when {
            !UsTokenTransferValidation.validateRecipientPhone(phone) ->
                uiTextResource(Text.TransferRecipientPhoneInvalidError)
            // Compares both numbers without whitespace, and only when the phone has already passed
            // validation.
            phone == username.filterNot { it.isWhitespace() } ->
                uiTextResource(Text.TransferRecipientPhoneSameAsSenderError)
            else -> null
        }
        // Any positive amount; the server checks the balance and the recipient's minimum.
        tokensNumberError.value = uiTextResource(Text.TransferTokenAmountInvalidError)
            .takeUnless { amount != null && UsTokenTransferValidation.validateAmount(amount, Float.MIN_VALUE) }

        // Validity is read back from the error flows that were just set, so the result matches
        // what the fields show; the amount null check lets amount be used as a Float below.
        val valid = listOf(firstNameError, lastNameError, phoneNumberError, tokensNumberError).all { it.value == null }
        if (!valid || amount == null) return null
        return Transfer(
            recipientFirstname = first,
            recipientLastname = last,
            recipientPhoneNumber = phone,
            amount = amount,
        )
    }

    /**
     * Server error codes for unmet requirements open the requirements alert, codes for form input
     * mark the field, and everything else goes to the error manager.
     */
    private fun handleError(error: Throwable) {
        // Only client-origin API errors carry a code; any other throwable gives a null code.
        val code = (error as? RemoteApiError.ClientOrigin)?.errorCode
        // Read once here for the recipient minimum shown in the requirement text.
        val config = getUsTokenConfig()
        val requirement = when (code) {
            TransferErrorCodes.RecipientMinimalAmountNotSatisfied -> UsTokenTransferRequirement(
                key = UsTokenTransferRequirementKey.RecipientMinimalAmount,
                args = mapOf(TextArgs.RecipientMinimalAmount to formatRequirementAmount(config.transferRecipientMinimalAmount)),
            )
            TransferErrorCodes.RecipientTokenAgreementNotAccepted ->
                UsTokenTransferRequirement(UsTokenTransferRequirementKey.RecipientTokenAgreementAccepted)
            // The registry URL is added only when tokenRegistryUrl returns one for this user;
            // otherwise the requirement has no arguments.
            TransferErrorCodes.SenderTransferAgreementNotAccepted -> UsTokenTransferRequirement(
                key = UsTokenTransferRequirementKey.SenderTransferAgreementAccepted,
                args = UsTokenConstants.tokenRegistryUrl(username)?.let { mapOf(TextArgs.RegistryUrl to it) }.orEmpty(),
            )
            TransferErrorCodes.RecipientTransferAgreementNotAccepted ->
                UsTokenTransferRequirement(UsTokenTransferRequirementKey.RecipientTransferAgreementAccepted)
            else -> null
        }
        // A requirement returns the user to the form and opens the dialog; no field is marked.
        if (requirement != null) {
            mStateFlow.update {
                it.copy(
                    step = UsTokenTransferStep.FillData,
                    transferErrorState = UsTokenTransferRequirementsUiState(
                        requirements = listOf(requirement),
                        onConfirmClick = ::onErrorConfirmClick,
                    ),
                )
            }
            return
        }
        val fieldError = when (code) {
            TransferErrorCodes.RecipientPhoneInvalid -> phoneNumberError to Text.TransferRecipientPhoneInvalidError
            TransferErrorCodes.RecipientPhoneSameAsSender -> phoneNumberError to Text.TransferRecipientPhoneSameAsSenderError
            // Only the first-name field is marked, although both names share this message.
            TransferErrorCodes.RecipientNameInvalid -> firstNameError to Text.TransferRecipientNameInvalidError
            TransferErrorCodes.TokenAmountInvalid -> tokensNumberError to Text.TransferTokenAmountInvalidError
            TransferErrorCodes.TokenAmountExceedsBalance -> tokensNumberError to Text.TransferTokenAmountExceedsBalanceError
            else -> null
        }
        if (fieldError != null) {
            mStateFlow.update { it.copy(step = UsTokenTransferStep.FillData) }
            fieldError.first.value = uiTextResource(fieldError.second)
            return
        }
        errorManager.pushError(error)
    }

    private fun onNavigateToPreviousStepClick() {
        log.i { "Back to the transfer form" }
        // The PIN is cleared, but the stored transfer stays until the next successful start
        // replaces it.
        pinNumberText.value = ""
        mStateFlow.update { it.copy(step = UsTokenTransferStep.FillData) }
    }

    private fun onErrorConfirmClick() {
        // Only the dialog state is cleared; handleError has already set the step.
        mStateFlow.update { it.copy(transferErrorState = null) }
    }

    private fun onSuccessConfirmClick() {
        // Only the dialog state is cleared; the step and the fields stay as they were.
        mStateFlow.update { it.copy(transferSuccessState = null) }
    }
}
