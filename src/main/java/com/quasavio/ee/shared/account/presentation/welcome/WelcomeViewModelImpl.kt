/*
 * Prefills name and email from the stored profile and enables save only while the trimmed name is
 * non-empty and the email passes IsValidEmailUseCase. Edits to either field reach
 * observeNameAndEmail, which starts a cancellable validation job that writes saveButtonEnabled
 * into mStateFlow. onSaveClick sets loading around updateProfile, then sends a navigation event or
 * passes the error to errorManager.
 */
package com.quasavio.ee.shared.account.presentation.welcome

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.account.domain.use_case.GetProfile
import com.quasavio.ee.shared.account.domain.use_case.UpdateProfile
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.use_case.IsValidEmailUseCase
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

class WelcomeViewModelImpl(
    private val getProfile: GetProfile,
    private val updateProfile: UpdateProfile,
    private val errorManager: ErrorManager,
    private val log: Logger
) : WelcomeViewModel() {
    /**
     * Holds the latest validation run, so a newer edit cancels a stale run before it can overwrite
     * saveButtonEnabled.
     */
    private var validateJob: Job? = null

    private val mStateFlow: MutableStateFlow<WelcomeUiState> = MutableStateFlow(
        WelcomeUiState(
            loading = false,
            saveButtonEnabled = false,
            onSaveClick = this::onSaveClick
        )
    )
    override val stateFlow: CommonStateFlow<WelcomeUiState> = cStateFlow(mStateFlow)
    /**
     * A buffered channel lets send go ahead while no collector is active, up to the buffer size;
     * receiveAsFlow hands each event to only one collector.
     */
    private val eventChannel = Channel<WelcomeUiEvent>(Channel.BUFFERED)
    override val eventFlow: CommonFlow<WelcomeUiEvent> = cFlow(eventChannel.receiveAsFlow())

    private val nameText = MutableStateFlow("")
    override val nameState = TextFieldUiState(
        error = cStateFlow(MutableStateFlow(null)),
        label = "name".uiTextResource(),
        text = cMutableStateFlow(nameText),
        supportingText = "welcome_name_input_description".uiTextResource()
    )
    private val emailText = MutableStateFlow("")
    override val emailState = TextFieldUiState(
        error = cStateFlow(MutableStateFlow(null)),
        label = "email".uiTextResource(),
        text = cMutableStateFlow(emailText),
        supportingText = "welcome_email_input_description".uiTextResource()
    )

    init {
        observeNameAndEmail()
        // Writing profile values into nameText and emailText triggers the observers started above,
        // so a valid stored profile enables save without user input.
        scope.launch {
            updateLoading(true)
            getProfile().getOrNull()?.let {
                // Null profile fields keep the empty default, and a failed fetch leaves both
                // fields empty.
                it.fullName?.let { nameText.value = it }
                it.email?.let { emailText.value = it }
            }
            updateLoading(false)
        }
    }

    private fun observeNameAndEmail() {
        // Each observer reads the other field's current value, so a change to either field
        // revalidates the pair.
        nameText.onEach {
            onNameAndEmailChanged(it, emailText.value)
        }.launchIn(scope)
        emailText.onEach {
            onNameAndEmailChanged(nameText.value, it)
        }.launchIn(scope)
    }

    private fun onNameAndEmailChanged(name: String, email: String) {
        validateJob?.cancel()
        validateJob = scope.launch {
            // For example, a name of "  " trims to empty, so save stays disabled whatever the
            // email is.
            val saveButtonEnabled = isNameValid(name) && IsValidEmailUseCase(email)
            mStateFlow.update {
                it.copy(saveButtonEnabled = saveButtonEnabled)
            }
        }
    }

    private fun isNameValid(name: String): Boolean {
        return !name.trim().isEmpty()
    }

    /**
     * Sends the fields' current text, not the last validated pair, and clears loading after either
     * outcome.
     */
    internal fun onSaveClick() {
        scope.launch {
            updateLoading(true)
            log.i { "Update profile" }
            val result = updateProfile(
                name = nameText.value,
                email = emailText.value
            )
            result.onSuccess {
                log.i { "Update profile succeeded" }
                eventChannel.send(WelcomeUiEvent.OnNavigateNext)
            }
            result.onFailure {
                log.e(it) { "Update profile failed" }
                // A failure does not navigate, so the user stays on the form with the text
                // unchanged.
                errorManager.pushError(it)
            }
            updateLoading(false)
        }
    }

    /**
     * Copies only the loading flag, leaving saveButtonEnabled as validation set it.
     */
    private fun updateLoading(loading: Boolean) {
        mStateFlow.update {
            it.copy(loading = loading)
        }
    }
}
