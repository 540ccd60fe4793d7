/*
 * Drives a phone-number sign-up form. Country code and phone number edits flow into one validation
 * step that enables or disables the sign-up button. A click submits the trimmed, joined number
 * with a security token. Each edit cancels and replaces the previous validation job, so only the
 * latest input sets the button state. A successful sign-up emits a navigation event carrying the
 * number; a failed one goes to the error manager, and loading is cleared on both paths.
 */
package com.quasavio.ee.shared.account.presentation.sign_up

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.account.domain.use_case.SignUp
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.model.SecurityToken
import com.quasavio.ee.shared.core.domain.use_case.IsValidPhoneNumber
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class SignUpViewModelImpl(
    private val isDebug: Boolean,
    private val isValidPhoneNumber: IsValidPhoneNumber,
    private val signUp: SignUp,
    private val errorManager: ErrorManager,
    private val log: Logger
) : SignUpViewModel() {

    private var signUpJob: Job? = null
    private var validatePhoneNumberJob: Job? = null
    /**
     * The button starts disabled until validation reports a valid number, and the click handler is
     * carried in the state so the UI calls back through it.
     */
    private val mStateFlow = MutableStateFlow(
        SignUpUiState(
            loading = false,
            signUpButtonEnabled = false,
            onSignUpClick = this::onSignUpClick
        )
    )
    /**
     * A buffered channel lets send return without waiting for a collector until the buffer fills,
     * and receiveAsFlow hands each event to only one collector.
     */
    private val eventChannel = Channel<SignUpUiEvent>(Channel.BUFFERED)

    /**
     * Raw field text, trimmed only when validated or submitted.
     */
    private val countryCodeText = MutableStateFlow("")
    private val phoneNumberText = MutableStateFlow("")

    override val stateFlow: CommonStateFlow<SignUpUiState> = mStateFlow.cStateFlow()
    override val eventFlow: CommonFlow<SignUpUiEvent> = eventChannel.receiveAsFlow().cFlow()

    /**
     * The error flow is never written here, so invalid input shows only through the disabled
     * button.
     */
    override val countryCodeState: TextFieldUiState = TextFieldUiState(
        label = null,
        text = countryCodeText.cMutableStateFlow(),
        error = MutableStateFlow<UiText?>(null).cStateFlow()
    )

    override val phoneNumberState: TextFieldUiState = TextFieldUiState(
        label = null,
        text = phoneNumberText.cMutableStateFlow(),
        error = MutableStateFlow<UiText?>(null).cStateFlow()
    )

    /**
     * Being inline with a lambda, the message string is never built when isDebug is false.
     */
    private inline fun debugLog(message: () -> String) {
        if (isDebug) log.d { message() }
    }

    init {
        // Both StateFlows emit their current value on collection, so validation runs once at
        // construction with empty strings.
        observeCountryCodeAndPhoneNumber()
    }

    private fun observeCountryCodeAndPhoneNumber() {
        countryCodeText.onEach { countryCode ->
            debugLog { "Country code changed. CountryCode: $countryCode." }
            // Reading the other field's latest value makes either edit validate the full pair.
            val phoneNumber = phoneNumberText.value
            onCountryCodeAndPhoneNumberChanged(countryCode, phoneNumber)
        }.launchIn(scope)
        phoneNumberText.onEach { phoneNumber ->
            debugLog { "Phone number changed. PhoneNumber: $phoneNumber." }
            val countryCode = countryCodeText.value
            onCountryCodeAndPhoneNumberChanged(countryCode, phoneNumber)
        }.launchIn(scope)
    }

    private fun onCountryCodeAndPhoneNumberChanged(countryCode: String, phoneNumber: String) {
        // Cancelling the earlier check stops a slower, stale result from overwriting the button
        // state for newer input.
        validatePhoneNumberJob?.cancel()
        validatePhoneNumberJob = scope.launch {
            val isValidPhoneNumber = isValidPhoneNumber(
                countryCode.trim(),
                phoneNumber.trim()
            )
            log.i { "IsValidPhoneNumber: $isValidPhoneNumber." }
            mStateFlow.update { it.copy(signUpButtonEnabled = isValidPhoneNumber) }
        }
    }

    private fun onSignUpClick(securityToken: SecurityToken) {
        // Ignores taps while the button is disabled or a sign-up job is still active.
        if (!mStateFlow.value.signUpButtonEnabled) return
        if (signUpJob?.isActive == true) return
        signUpJob = scope.launch {
            // simpleName can be null, for example for anonymous classes, hence orEmpty; the name
            // is used only in the log.
            val securityTokenType = securityToken::class.simpleName.orEmpty()
            log.i { "Sign up. TokenType: $securityTokenType. Error: ${securityToken.error}." }
            updateLoading(loading = true)
            // The two parts are joined with no separator: "+1 " and " 555" become "+1555".
            val phoneNumber = countryCodeText.value.trim() + phoneNumberText.value.trim()
            signUp(phoneNumber = phoneNumber, securityToken = securityToken)
                .onSuccess {
                    log.i { "Sign up succeeded" }
                    updateLoading(loading = false)
                    // The same joined number is passed on with the navigation event.
                    eventChannel.send(SignUpUiEvent.OnNavigateToSignIn(phoneNumber = phoneNumber))
                }.onFailure {
                    log.e { "Sign up failed. Error: ${it.message}" }
                    updateLoading(loading = false)
                    errorManager.pushError(error = it)
                }
        }
    }

    private fun updateLoading(loading: Boolean) {
        mStateFlow.update { it.copy(loading = loading) }
    }
}
