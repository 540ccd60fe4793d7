/*
 * Drives the PIN-entry step of sign-in for one phone number. It holds the screen state, watches
 * the typed PIN and starts sign-in once the code passes validation. A 30-second countdown gates
 * the resend button, and resending calls sign-up again with a security token. After a successful
 * sign-in it watches the session and the app settings, then emits a one-shot navigation event.
 * Jobs are kept in fields so that overlapping sign-in and resend requests are refused and pending
 * work can be cancelled together.
 */
package com.quasavio.ee.shared.account.presentation.sign_in

import co.touchlab.kermit.Logger

import com.quasavio.ee.shared.account.domain.use_case.HasActiveSessionFlow
import com.quasavio.ee.shared.account.domain.use_case.SignIn
import com.quasavio.ee.shared.account.domain.use_case.SignUp
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.message.InAppMessage
import com.quasavio.ee.shared.core.domain.message.InAppMessageManager
import com.quasavio.ee.shared.core.domain.model.AppSettings
import com.quasavio.ee.shared.core.domain.model.SecurityToken
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettingsFlow
import com.quasavio.ee.shared.core.domain.use_case.IsValidAuthCode
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update

class SignInViewModelImpl(
    private val phoneNumber: String,
    val isDebug: Boolean,
    val isValidAuthCode: IsValidAuthCode,
    private val signIn: SignIn,
    val signUp: SignUp,
    private val hasActiveSessionFlow: HasActiveSessionFlow,
    getAppSettings: GetAppSettings,
    private val getAppSettingsFlow: GetAppSettingsFlow,
    private val inAppMessageManager: InAppMessageManager,
    val errorManager: ErrorManager,
    val log: Logger,
) : SignInViewModel() {

    // region private fields & initialization

    private companion object {
        /**
         * Countdown length in seconds; it is also the number shown in the resend text before the
         * first tick.
         */
        private const val RESEND_PIN_INTERVAL = 30
    }

    private var resendPinCountdownJob: Job? = null
    private var validatePinCodeJob: Job? = null
    private var observeSessionJob: Job? = null
    private var observeAppSettingsJob: Job? = null
    private var resendPinJob: Job? = null
    private var signInJob: Job? = null
    /**
     * Counts every sign-in started, successful or not, and is never reset here, so it only grows
     * for the life of the view model.
     */
    private var signInAttempts: Int = 0
    /**
     * Read once at construction, so later settings changes do not move the max-attempt threshold
     * used in signIn.
     */
    private val appSettings = getAppSettings()
    /**
     * The state carries a reference to onResendPinClick so the UI can call it with a security
     * token.
     */
    private val mStateFlow = MutableStateFlow(
        SignInUiState(
            phoneNumber = phoneNumber,
            loading = false,
            resendEnabled = false,
            resendText = uiTextResource("auth_pin_resend_inactive", RESEND_PIN_INTERVAL),
            onResendPinClick = ::onResendPinClick,
        )
    )
    // endregion

    // region Channels & Flow

    private val eventChannel: Channel<SignInUiEvent> = Channel(Channel.BUFFERED)
    /**
     * Written both by the UI through pinCodeState and by onPinCodeChanged and the clear-input
     * paths below.
     */
    val pinCodeText: MutableStateFlow<String> = MutableStateFlow("")

    override val stateFlow: CommonStateFlow<SignInUiState> = mStateFlow.cStateFlow()
    override val eventFlow: CommonFlow<SignInUiEvent> = eventChannel.receiveAsFlow().cFlow()
    /**
     * The error flow starts as null and no reference to it is kept, so this class never sets a
     * field error; failures go through errorManager instead.
     */
    override val pinCodeState = TextFieldUiState(
        label = null,
        text = pinCodeText.cMutableStateFlow(),
        error = MutableStateFlow<UiText?>(null).cStateFlow(),
    )
    private var resendPinTimeoutSeconds = RESEND_PIN_INTERVAL
    // endregion

    // region Main
    init {
        // Resend starts disabled, because the countdown begins as soon as the view model is
        // created.
        observePinCode()
        startResendPinCountdown()
    }
    // endregion

    // region Functions
    private inline fun debugLog(logger: () -> String) {
        if (isDebug) log.d { logger() }
    }


    fun startResendPinCountdown() {
        // A second call while the countdown runs does nothing, so the countdown is never restarted
        // midway.
        if (resendPinCountdownJob?.isActive == true) return

        resendPinCountdownJob = scope.launch {
            resendPinTimeoutSeconds = RESEND_PIN_INTERVAL
            mStateFlow.update { it.copy(resendEnabled = false, resendText = uiTextResource("auth_pin_resend_inactive", resendPinTimeoutSeconds)) }

            // Example: starting at 30, each one-second tick shows 29, 28 … 0; after 30 ticks the
            // loop ends and resend is enabled.
            while (resendPinTimeoutSeconds > 0) {
                delay(1000)
                resendPinTimeoutSeconds--
                mStateFlow.update { it.copy(resendText = uiTextResource("auth_pin_resend_inactive", resendPinTimeoutSeconds)) }
            }
            mStateFlow.update { it.copy(resendEnabled = true, resendText = uiTextResource("auth_pin_resend_active")) }
        }
    }

    private fun observePinCode() {
        // A StateFlow skips values equal to the current one. Writing back an already-trimmed PIN
        // is therefore not emitted again, while " 1234" is re-emitted as "1234" and handled by a
        // new job.
        pinCodeText.onEach { pinCode ->
            onPinCodeChanged(pinCode)
        }.launchIn(scope)
    }

    private fun onPinCodeChanged(pinCode: String) {
        // Only the latest PIN is acted on; an older validation job is cancelled before a new one
        // starts.
        validatePinCodeJob?.cancel()
        validatePinCodeJob = scope.launch {
            val newPinCode = pinCode.trim()
            pinCodeText.value = newPinCode
            debugLog { "Pin code changed. PinCode: $newPinCode." }

            val isValidPinCode = isValidAuthCode(newPinCode)
            log.i { "IsValidPinCode: $isValidPinCode." }

            if (isValidPinCode) {
                // signIn refuses while a sign-in or resend is active, so a valid PIN typed during
                // either is dropped.
                signIn(pinCode = newPinCode)
            }
        }
    }

    fun onResendPinClick(securityToken: SecurityToken) {
        // Resend is also refused while the countdown runs, so clicks before the interval ends are
        // ignored.
        if (resendPinJob?.isActive == true || signInJob?.isActive == true || resendPinCountdownJob?.isActive == true) return

        log.i { "Resend pin." }
        startResendPinCountdown()
        resendPinJob = scope.launch {
            // simpleName can be null, as for anonymous classes; the empty fallback only affects
            // the log line.
            val securityTokenType = securityToken::class.simpleName ?: ""
            log.i { "Resend pin. TokenType: $securityTokenType. Error: ${securityToken.error}." }
            updateLoading(true)

            signUp(
                phoneNumber = phoneNumber,
                securityToken = securityToken,
            ).onSuccess {
                log.i { "Resend pin succeeded" }
                pinCodeText.value = ""                    // Clear input: new PIN will be needed.
                updateLoading(false)
                // The countdown started at the click is normally still running here, so this call
                // does nothing unless sign-up took longer than the interval.
                startResendPinCountdown()
            }.onFailure { exception ->
                log.e { "Resend pin failed. Error: ${exception.message}" }
                updateLoading(false)
                errorManager.pushError(error = exception)
            }
        }
    }

    fun signIn(pinCode: String) {
        if (resendPinJob?.isActive == true || signInJob?.isActive == true) return

        // Counted before the request runs, so a failing attempt is already included when the
        // threshold is checked.
        signInAttempts += 1

        signInJob = scope.launch {
            log.i { "Sign in" }
            updateLoading(true)

            signIn(
                phoneNumber = phoneNumber,
                pinCode = pinCode,
            ).onSuccess {
                log.i { "Sign in succeeded" }
                // Loading stays on after success; it is cleared only when the session ends or when
                // app settings arrive.
                handleSignedIn()

            }.onFailure { exception ->
                log.e { "Sign in failed. Error: ${exception.message}" }
                updateLoading(false)

                // Example: with a maximum of 3, failures one and two show the error and clear the
                // input; the third shows the expired snackbar and navigates back.
                if (signInAttempts >= appSettings.appMaxSignInAttempts) {

                    inAppMessageManager.pushMessage(
                        message = InAppMessage.SnackBar(
                            message = uiTextResource("account_sign_in_pin_expired"),
                        )
                    )

                    // The buffered channel holds the event until the UI collects it; receiveAsFlow
                    // delivers each event to a single collector.
                    eventChannel.send(SignInUiEvent.OnNavigateBack)
                } else {

                    errorManager.pushError(error = exception)
                    // Clear input: new PIN is needed.
                    pinCodeText.value = ""
                }
            }
        }
    }

    private fun handleSignedIn() {
        log.i { "Observe session" }
        // Only a session loss reaches onEach. It cancels pending work, including both observers,
        // and clears loading.
        observeSessionJob = hasActiveSessionFlow()
            .filter { hasSession -> !hasSession }
            .onEach {
                cancelJobs()
                updateLoading(false)
            }.launchIn(scope)

        log.i { "Observe app settings" }
        // Null settings are skipped, so navigation waits until settings are available.
        observeAppSettingsJob = getAppSettingsFlow()
            .filterNotNull()
            .onEach(::handleAppSettings)
            .launchIn(scope)
    }

    suspend fun handleAppSettings(appSettings: AppSettings) {
        log.i { "AppSettings updated. AppUsageForbidden: ${appSettings.appUsageForbidden}." }
        // Stops any pending resend, validation, sign-in and both observers before the navigation
        // event is sent.
        cancelJobs()
        updateLoading(false)

        if (appSettings.appUsageForbidden) {
            eventChannel.send(SignInUiEvent.OnAppVersionTooOld)
        } else {
            eventChannel.send(SignInUiEvent.OnNavigateToAppInitializer)
        }
    }

    fun updateLoading(loading: Boolean) = mStateFlow.update {
        it.copy(loading = loading)
    }

    /**
     * The resend countdown job is not in this list, so it keeps ticking after the others are
     * cancelled.
     */
    private fun cancelJobs() {
        resendPinJob?.cancel()
        validatePinCodeJob?.cancel()
        signInJob?.cancel()
        observeSessionJob?.cancel()
        observeAppSettingsJob?.cancel()
    }
    // endregion
}
