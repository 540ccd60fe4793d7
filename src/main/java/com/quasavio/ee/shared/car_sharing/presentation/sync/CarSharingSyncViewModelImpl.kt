/*
 * Runs a form that links a car-sharing account: the view writes typed email and password into text
 * flows, and the outcome is written back into one UI state flow. Pressing continue launches a
 * coroutine. It clears field errors, switches the form to loading, awaits the sync use case, and
 * maps the result to navigation, an alert or field errors. It then restores the enabled button.
 * Navigation is stored in the state as an event that the view acknowledges through
 * onNavigationEventHandled, which clears it. A new click or going back cancels the job held in
 * syncAccountsJob.
 */
package com.quasavio.ee.shared.car_sharing.presentation.sync

import com.quasavio.ee.shared.car_sharing.domain.use_case.SetAccountVerificationJustCompletedUseCase
import com.quasavio.ee.shared.car_sharing.domain.use_case.SyncAutoleviAccountUseCase
import com.quasavio.ee.shared.car_sharing.presentation.ViewModelEvent
import com.quasavio.ee.shared.car_sharing.presentation.common.CarSharingAlertState
import com.quasavio.ee.shared.car_sharing.presentation.common.CarSharingContinueButtonState
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The flag setter is called only after a successful sync.
 */
class CarSharingSyncViewModelImpl(
    private val syncAutoleviAccount: SyncAutoleviAccountUseCase,
    private val setAccountVerificationJustCompleted: SetAccountVerificationJustCompletedUseCase,
) : CarSharingSyncViewModel() {

    /**
     * Holds the sync coroutine so it can be cancelled. It is null before the first click and after
     * back navigation.
     */
    private var syncAccountsJob: Job? = null

    // -- State Wrapper
    private val mStateFlow = MutableStateFlow(
        CarSharingSyncUiState(
            alertState = null,
            isInputEnabled = true,
            continueButtonState = CarSharingContinueButtonState.Enabled(
                text = uiTextResource("common_continue"),
                onClicked = ::onContinueClicked,
            ),
            navigationEvent = null,
            onRecoveryClicked = ::onRecoveryClicked,
            onBackClicked = ::onBackClicked,
        )
    )

    /**
     * Read-only view of mStateFlow for the UI. Every change goes through update with copy, so any
     * field not named in a copy keeps its previous value.
     */
    override val stateFlow = mStateFlow.cStateFlow()

    // -- Email
    private val emailText = MutableStateFlow("")
    private val emailError = MutableStateFlow<UiText?>(null)

    /**
     * The text flow is exposed as mutable so the view writes input straight into emailText, which
     * onContinueClicked reads. The error flow is read-only outside this class.
     */
    override val email = TextFieldUiState(
        label = uiTextResource("car_sharing_sync_email_label"),
        text = emailText.cMutableStateFlow(),
        error = emailError.cStateFlow(),
    )

    // -- Password
    private val passwordText = MutableStateFlow("")
    private val passwordError = MutableStateFlow<UiText?>(null)

    override val password = TextFieldUiState(
        label = uiTextResource("car_sharing_sync_password_label"),
        text = passwordText.cMutableStateFlow(),
        error = passwordError.cStateFlow(),
    )

    // -- Interactions
    internal fun onContinueClicked() {
        // Reads the current values at click time. Empty strings are passed through unchanged, and
        // validation is left to the use case, whose Input errors are mapped to field messages
        // below.
        syncAccount(
            email = emailText.value,
            password = passwordText.value,
        )
    }

    internal fun onRecoveryClicked() {
        val url = "https://autolevi.ee/logi-sisse/?action=lostpassword"
        // Uses the same navigation event as every other destination, here targeting an external
        // browser.
        navigateTo(CarSharingSyncNavigationDestination.ExternalBrowser(url))
    }

    internal fun onBackClicked() {
        // Cancelling before navigating back stops a pending sync from later setting the
        // verification flag or emitting Home navigation after the user has left.
        syncAccountsJob?.cancel()
        syncAccountsJob = null

        navigateTo(CarSharingSyncNavigationDestination.Back)
    }

    // -- Actions
    private fun syncAccount(email: String, password: String) {
        // Cancels the previous job so a repeated click does not leave two syncs whose results
        // would both write to the state.
        syncAccountsJob?.cancel()
        syncAccountsJob = scope.launch {
            // Reset errors
            passwordError.update { null }
            // Clearing errors first means the fields show only errors from the latest attempt.
            emailError.update { null }

            showLoading()

            val result = syncAutoleviAccount(
                email = email,
                password = password,
            )
            // The result is handled before hideLoading, so on success the button is re-enabled
            // while the Home event is already pending.
            handleSyncAccountResult(result)

            hideLoading()
        }
    }

    // -- Result
    private fun handleSyncAccountResult(
        result: SyncAutoleviAccountUseCase.Result,
    ) {
        // Success sets the flag before navigating Home. Credential and unknown errors open alerts,
        // and input errors set field messages.
        when (result) {
            is SyncAutoleviAccountUseCase.Result.Success -> {
                setAccountVerificationJustCompleted(true)

                navigateTo(CarSharingSyncNavigationDestination.Home)
            }
            is SyncAutoleviAccountUseCase.Result.Error.Credentials -> {
                openInvalidCredentialsAlert()
            }
            is SyncAutoleviAccountUseCase.Result.Error.Input -> {
                // Each error sets its own field, so a result with both EmailFormat and
                // PasswordBlank marks both fields. A duplicate just writes the same text again.
                result.errors.forEach(::handleSyncAccountInputErrorResult)
            }
            is SyncAutoleviAccountUseCase.Result.Error.Unknown -> {
                openGeneralErrorAlert()
            }
        }
    }

    private fun handleSyncAccountInputErrorResult(
        result: SyncAutoleviAccountUseCase.InputError,
    ) {
        when (result) {
            is SyncAutoleviAccountUseCase.InputError.EmailFormat -> {
                emailError.update {
                    uiTextResource("car_sharing_sync_email_error_invalid")
                }
            }
            is SyncAutoleviAccountUseCase.InputError.PasswordBlank -> {
                passwordError.update {
                    uiTextResource("car_sharing_sync_password_error_blank")
                }
            }
        }
    }

    // -- Alerts
    private fun openInvalidCredentialsAlert() {
        // Both alerts share the same buttons: primary only closes, secondary closes and navigates
        // to support, and dismissing also closes.
        val alertState = CarSharingAlertState(
            imageKey = "img_oops",
            title = uiTextResource("car_sharing_sync_alert_credentials_title"),
            message = uiTextResource("car_sharing_sync_alert_credentials_message"),
            primaryButtonText = uiTextResource("common_continue"),
            secondaryButtonText = uiTextResource("common_contact_support"),
            onPrimaryClicked = ::onErrorAlertContinueClicked,
            onSecondaryClicked = ::onErrorAlertContactSupportClicked,
            onDismissRequested = ::closeAlert,
        )

        openAlert(alertState)
    }

    private fun openGeneralErrorAlert() {
        val alertState = CarSharingAlertState(
            imageKey = "img_oops",
            title = uiTextResource("forus_default_alert_title"),
            message = uiTextResource("car_sharing_sync_alert_general_message"),
            primaryButtonText = uiTextResource("common_continue"),
            secondaryButtonText = uiTextResource("common_contact_support"),
            onPrimaryClicked = ::onErrorAlertContinueClicked,
            onSecondaryClicked = ::onErrorAlertContactSupportClicked,
            onDismissRequested = ::closeAlert,
        )

        openAlert(alertState)
    }

    internal fun onErrorAlertContinueClicked() {
        closeAlert()
    }

    internal fun onErrorAlertContactSupportClicked() {
        // Clears alertState before the navigation event is set.
        closeAlert()

        navigateTo(CarSharingSyncNavigationDestination.Intercom)
    }

    // -- Alert
    private fun openAlert(alertState: CarSharingAlertState) {
        // Replaces any alert already held, since the state keeps at most one.
        mStateFlow.update {
            it.copy(
                alertState = alertState,
            )
        }
    }

    internal fun closeAlert() {
        mStateFlow.update { it.copy(alertState = null) }
    }

    // -- Loading

    private fun showLoading() {
        // The current button text is carried into Loading so the label stays the same while the
        // input is disabled.
        mStateFlow.update {
            it.copy(
                isInputEnabled = false,
                continueButtonState = CarSharingContinueButtonState.Loading(
                    text = it.continueButtonState.text,
                ),
            )
        }
    }

    private fun hideLoading() {
        // Rebuilds Enabled with onContinueClicked, because Loading is built here with text only.
        mStateFlow.update {
            it.copy(
                isInputEnabled = true,
                continueButtonState = CarSharingContinueButtonState.Enabled(
                    text = it.continueButtonState.text,
                    onClicked = ::onContinueClicked,
                ),
            )
        }
    }

    // -- Event
    private fun navigateTo(destination: CarSharingSyncNavigationDestination) {
        // Overwrites any unhandled event, so if two destinations are emitted before the view
        // handles one, only the latest is kept.
        mStateFlow.update {
            it.copy(
                navigationEvent = ViewModelEvent.UniqueEvent(
                    data = destination,
                    onHandled = ::onNavigationEventHandled,
                ),
            )
        }
    }

    /**
     * The view calls this after acting on the event; until then the event remains in the state.
     */
    internal fun onNavigationEventHandled() {
        mStateFlow.update {
            it.copy(
                navigationEvent = null,
            )
        }
    }
}
