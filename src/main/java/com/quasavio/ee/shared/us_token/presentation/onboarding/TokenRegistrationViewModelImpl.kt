/*
 * Backs an onboarding form that collects first name, last name, birth date and country, and
 * submits them through a registration use case. UI callbacks are bound into one
 * TokenRegistrationUiState through method references, while each text field is exposed as its own
 * TextFieldUiState. Typed names reach validateData through their StateFlows, and the date and
 * country pickers set private values and then call validateData directly. Navigation and success
 * are sent as one-shot events through a channel, and failures go to the ErrorManager. Every
 * coroutine runs in the inherited scope.
 */
package com.quasavio.ee.shared.us_token.presentation.onboarding

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.account.domain.use_case.GetProfile
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.model.Country
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.formatYYYYMMDD
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.us_token.domain.use_case.RegisterInKoos
import com.quasavio.ee.shared.us_token.domain.use_case.SetTokenOnboardingBadgeClosed
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

internal class TokenRegistrationViewModelImpl(
    private val getProfile: GetProfile,
    private val registerInKoos: RegisterInKoos,
    private val setTokenOnboardingBadgeClosed: SetTokenOnboardingBadgeClosed,
    platform: String,
    private val errorManager: ErrorManager,
    private val log: Logger,
) : TokenRegistrationViewModel() {

    /**
     * The picker starts at the current time, but dateOfBirthValue stays null until the user picks
     * a date, so saving stays disabled until then.
     */
    private val mStateFlow: MutableStateFlow<TokenRegistrationUiState> = MutableStateFlow(
        TokenRegistrationUiState(
            loading = false,
            saveButtonEnabled = false,
            selectedDateOfBirthMs = Clock.System.now().toEpochMilliseconds(),
            onDateOfBirthSelected = ::onDateOfBirthSelected,
            onCountryClick = ::onCountriesClick,
            onCountrySelected = ::onCountrySelected,
            onTermsClick = ::onTermsClick,
            onPrivacyClick = ::onPrivacyClick,
            onRegistrationClick = ::onRegistrationClick,
            onSaveClick = ::onSaveClick,
        )
    )
    override val stateFlow: CommonStateFlow<TokenRegistrationUiState> = mStateFlow.cStateFlow()

    /**
     * With a BUFFERED channel, sends only suspend once the buffer is full, so events raised before
     * the UI collects are kept rather than dropped.
     */
    private val eventChannel: Channel<TokenRegistrationUiEvent> = Channel(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each event to one collector only, so each navigation or success event is
     * consumed once.
     */
    override val eventFlow: CommonFlow<TokenRegistrationUiEvent> = eventChannel.receiveAsFlow()
        .cFlow()

    /**
     * The other three fields follow the same pattern. Their error flows are fixed at null, and
     * validity shows only through saveButtonEnabled.
     */
    private val firstNameText: MutableStateFlow<String> = MutableStateFlow(value = "")
    override val firstNameState: TextFieldUiState = TextFieldUiState(
        label = uiTextResource("form_personal_info_first_name_label"),
        text = firstNameText.cMutableStateFlow(),
        error = MutableStateFlow(null).cStateFlow(),
    )
    private val lastNameText: MutableStateFlow<String> = MutableStateFlow(value = "")
    override val lastNameState: TextFieldUiState = TextFieldUiState(
        label = uiTextResource("form_personal_info_last_name_label"),
        text = lastNameText.cMutableStateFlow(),
        error = MutableStateFlow(null).cStateFlow(),
    )
    private val dateOfBirthText: MutableStateFlow<String> = MutableStateFlow(value = "")
    override val dateOfBirthState: TextFieldUiState = TextFieldUiState(
        label = uiTextResource("form_personal_info_date_of_birth_label"),
        text = dateOfBirthText.cMutableStateFlow(),
        error = MutableStateFlow(null).cStateFlow(),
    )
    private val countryText: MutableStateFlow<String> = MutableStateFlow(value = "")
    override val countryState: TextFieldUiState = TextFieldUiState(
        label = uiTextResource("form_address_country_label_short"),
        text = countryText.cMutableStateFlow(),
        error = MutableStateFlow(null).cStateFlow(),
    )

    /**
     * Holds the latest validation run so that a newer input can cancel it.
     */
    private var validateJob: Job? = null
    private var dateOfBirthValue: LocalDate? = null
    private var countryValue: Country? = null
    /**
     * The same picked instant can give different dates. For example, 0 ms is 1970-01-01 in UTC but
     * 1969-12-31 in a UTC-5 default zone.
     */
    private val platformTimeZone: TimeZone =
        if (platform == "android") TimeZone.UTC else TimeZone.currentSystemDefault()

    init {
        // This has to run before the profile prefill so that the prefilled names also trigger
        // validation.
        observeName()
        // Prefill the name fields from the stored profile
        scope.launch {
            // If loading the profile fails, or a name is null, that field stays empty and the user
            // types it in.
            getProfile.invoke().getOrNull()?.let { profile ->
                profile.firstName?.let { firstNameText.value = it }
                profile.lastName?.let { lastNameText.value = it }
            }
        }
    }

    private fun observeName() {
        // A StateFlow emits its current value on collection, so validation also runs once at
        // startup with empty names and disables saving.
        firstNameText.onEach { validateData() }.launchIn(scope)
        lastNameText.onEach { validateData() }.launchIn(scope)
    }

    private fun validateData() {
        // If changes come in quickly, the earlier run is cancelled so that only the newest state
        // sets the button.
        validateJob?.cancel()
        validateJob = scope.launch {
            val validFirstName: Boolean = isNameValid(firstNameText.value)
            val validLastName: Boolean = isNameValid(lastNameText.value)
            // Birth date and country count as valid once picked. They are not checked by content.
            val validDateOfBirth: Boolean = dateOfBirthValue != null
            val validCountry: Boolean = countryValue != null

            val isSubmitEnabled: Boolean =
                validFirstName && validLastName && validDateOfBirth && validCountry

            mStateFlow.update { it.copy(saveButtonEnabled = isSubmitEnabled) }
        }
    }

    /**
     * Whitespace-only names such as "  " are rejected.
     */
    private fun isNameValid(name: String): Boolean = name.trim().isNotEmpty()

    internal fun onDateOfBirthSelected(timeInMilliseconds: Long) {
        dateOfBirthValue = Instant.fromEpochMilliseconds(timeInMilliseconds)
            .toLocalDateTime(platformTimeZone)
            .date

        // Both the displayed text and the stored LocalDate come from the same zone conversion, so
        // they always agree.
        dateOfBirthValue?.formatYYYYMMDD()?.let { formattedDateOfBirth ->
            dateOfBirthText.update { formattedDateOfBirth }
        }
        // Keeps the raw milliseconds so that a reopened picker shows the last choice.
        mStateFlow.update { it.copy(selectedDateOfBirthMs = timeInMilliseconds) }
        validateData()
    }

    internal fun onCountriesClick() {
        val uiEvent: TokenRegistrationUiEvent = TokenRegistrationUiEvent.OnNavigateToCountries
        sendEvent(uiEvent)
    }

    internal fun onCountrySelected(country: Country) {
        countryValue = country
        // The field shows the country's name, while onSaveClick sends its code.
        countryText.update { country.name }
        validateData()
    }

    /**
     * This method and the two below differ only in the URL they pass to the UI for opening.
     */
    internal fun onTermsClick() {
        val uiEvent: TokenRegistrationUiEvent =
            TokenRegistrationUiEvent.OnNavigateToUrl(url = "https://legal.example/en/token-terms/")
        sendEvent(uiEvent)
    }

    internal fun onPrivacyClick() {
        val uiEvent: TokenRegistrationUiEvent =
            TokenRegistrationUiEvent.OnNavigateToUrl(url = "https://legal.example/legal/us-token-privacy/")
        sendEvent(uiEvent)
    }

    internal fun onRegistrationClick() {
        val uiEvent: TokenRegistrationUiEvent =
            TokenRegistrationUiEvent.OnNavigateToUrl(url = "https://legal.example/legal/registration-policy/")
        sendEvent(uiEvent)
    }

    /**
     * Returns silently when the date or country is missing. The names are not checked again here
     * and rely on the button being disabled.
     */
    internal fun onSaveClick() {
        val dateOfBirth: LocalDate = dateOfBirthValue ?: return
        val countryCode: String = countryValue?.code ?: return

        scope.launch {
            updateLoading(isLoading = true)
            log.i { "Register in Koos" }
            registerInKoos(
                firstName = firstNameText.value,
                lastName = lastNameText.value,
                dateOfBirth = dateOfBirth,
                countryCode = countryCode,
            ).onSuccess {
                log.i { "Register in Koos succeeded" }
                // The onboarding badge is closed only after a successful registration, and before
                // the UI is told.
                setTokenOnboardingBadgeClosed()
                sendEvent(TokenRegistrationUiEvent.OnRegistrationSuccess)
            }.onFailure { failure ->
                log.e(throwable = failure) { "Register in Koos failed" }
                // The failure is reported and the form stays filled in, so the user can try again.
                errorManager.pushError(error = failure)
            }
            updateLoading(isLoading = false)
        }
    }

    private fun updateLoading(isLoading: Boolean) {
        mStateFlow.update { it.copy(loading = isLoading) }
    }

    /**
     * The event is sent in a new coroutine because Channel.send can suspend, and callers are plain
     * non-suspending UI callbacks.
     */
    private fun sendEvent(event: TokenRegistrationUiEvent) {
        scope.launch {
            log.i { "Send $event event." }
            eventChannel.send(event)
        }
    }
}
