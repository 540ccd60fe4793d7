/*
 * Drives a three-step car-sharing sign-up form (personal info, address, driver's licence) and
 * publishes everything the screen shows through one UI state flow, plus one text/error flow pair
 * per input field. The continue button validates the current step through the sign-up use case,
 * maps any field errors onto the matching error flows, and either advances the step or, on the
 * last step, submits all three groups together. Date pickers, alerts, loading and navigation are
 * each shown by copying a new value into the UI state and hidden by setting it back to null.
 * Navigation events stay in the state until the screen reports them handled.
 */
package com.quasavio.ee.shared.car_sharing.presentation.signup

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.account.domain.use_case.GetProfile
import com.quasavio.ee.shared.car_sharing.domain.model.AccountAddress
import com.quasavio.ee.shared.car_sharing.domain.model.AccountDriversLicense
import com.quasavio.ee.shared.car_sharing.domain.model.AccountPersonalInfo
import com.quasavio.ee.shared.car_sharing.domain.use_case.SetAccountVerificationJustCompletedUseCase
import com.quasavio.ee.shared.car_sharing.domain.use_case.SignUpToAutoleviUseCase
import com.quasavio.ee.shared.car_sharing.domain.use_case.SignUpToAutoleviUseCase.InputError
import com.quasavio.ee.shared.car_sharing.domain.use_case.SignUpToAutoleviUseCase.Result
import com.quasavio.ee.shared.car_sharing.domain.use_case.SignUpToAutoleviUseCase.Result.Success
import com.quasavio.ee.shared.car_sharing.presentation.ViewModelEvent.UniqueEvent
import com.quasavio.ee.shared.car_sharing.presentation.common.CarSharingAlertState
import com.quasavio.ee.shared.car_sharing.presentation.common.CarSharingContinueButtonState
import com.quasavio.ee.shared.car_sharing.presentation.common.CarSharingDatePickerState
import com.quasavio.ee.shared.core.domain.model.Country
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.formatDDMMYYYY
import com.quasavio.ee.shared.core.util.getCurrentLocalDate
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime

/**
 * The base view model provides the coroutine scope used by the phone load and the submit. Every
 * user action reaches this class through function references placed in the UI state or the field
 * states.
 */
internal class CarSharingSignUpViewModelImpl(
    private val getProfile: GetProfile,
    private val signUpToAutolevi: SignUpToAutoleviUseCase,
    private val setAccountVerificationJustCompleted: SetAccountVerificationJustCompletedUseCase,
    private val log: Logger,
) : CarSharingSignUpViewModel() {

    companion object {
        /**
         * Used as the starting address country. Because it is non-null, the address step always
         * has a country value even if the user never opens the country list.
         */
        val DEFAULT_COUNTRY = Country(code = "EE", name = "Estonia", phoneCode = "372")
    }

    /**
     * Starts on the personal-info step with input enabled, the continue label, and no alert,
     * picker or pending navigation. Later changes go through copy(), so the callbacks set here
     * carry over to every later state.
     */
    private val mStateFlow = MutableStateFlow(
        CarSharingSignUpUiState(
            alertState = null,
            step = CarSharingSignUpStep.PERSONAL_INFO,
            title = uiTextResource("form_personal_info_title"),
            isInputEnabled = true,
            continueButtonState = CarSharingContinueButtonState.Enabled(
                text = uiTextResource("common_continue"),
                onClicked = ::onContinueClicked,
            ),
            datePickerState = null,
            navigationEvent = null,
            onCountrySelected = { onCountrySelected(it) },
            onDateOfBirthClicked = ::onDateOfBirthClicked,
            onLicenseExpiryDateClicked = ::onLicenseExpiryDateClicked,
            onCountryClicked = ::onCountryClicked,
            onSyncClicked = ::onSyncClicked,
            onBackClicked = ::onBackClicked,
        )
    )

    override val stateFlow: CommonStateFlow<CarSharingSignUpUiState> = mStateFlow.cStateFlow()

    private val firstNameText = MutableStateFlow("")
    private val firstNameError = MutableStateFlow<UiText?>(null)
    private val lastNameText = MutableStateFlow("")
    private val lastNameError = MutableStateFlow<UiText?>(null)
    private val dateOfBirthText = MutableStateFlow("")
    private val dateOfBirthError = MutableStateFlow<UiText?>(null)
    private val idNumberText = MutableStateFlow("")
    private val idNumberError = MutableStateFlow<UiText?>(null)
    private val emailText = MutableStateFlow("")
    private val emailError = MutableStateFlow<UiText?>(null)
    private val phoneText = MutableStateFlow("")
    /**
     * Holds the address country as an object, while countryText holds only its name for display.
     * It is declared before countryText because property initializers run in order and countryText
     * reads its name.
     */
    private var countryValue: Country = DEFAULT_COUNTRY
    private val countryText = MutableStateFlow(countryValue.name)
    private val countryError = MutableStateFlow<UiText?>(null)
    private val cityText = MutableStateFlow("")
    private val cityError = MutableStateFlow<UiText?>(null)
    private val streetText = MutableStateFlow("")
    private val streetError = MutableStateFlow<UiText?>(null)
    private val houseText = MutableStateFlow("")
    private val houseError = MutableStateFlow<UiText?>(null)
    private val apartmentText = MutableStateFlow("")
    private val licenseNumberText = MutableStateFlow("")
    private val licenseNumberError = MutableStateFlow<UiText?>(null)
    private val licenseExpiryDateText = MutableStateFlow("")
    private val licenseExpiryDateError = MutableStateFlow<UiText?>(null)
    private val licenseCountryText = MutableStateFlow("")
    private val licenseCountryError = MutableStateFlow<UiText?>(null)

    /**
     * Each validator clears only its own group before validating, so errors from other steps stay
     * as they were.
     */
    private val personalInfoErrorFields = listOf(
        firstNameError,
        lastNameError,
        dateOfBirthError,
        idNumberError,
        emailError,
    )

    private val addressErrorFields = listOf(
        countryError,
        cityError,
        streetError,
        houseError,
    )

    private val licenseErrorFields = listOf(
        licenseNumberError,
        licenseExpiryDateError,
        licenseCountryError,
    )

    override val firstName = TextFieldUiState(
        label = uiTextResource("form_personal_info_first_name_label"),
        text = firstNameText.cMutableStateFlow(),
        error = firstNameError.cStateFlow(),
    )

    override val lastName = TextFieldUiState(
        label = uiTextResource("form_personal_info_last_name_label"),
        text = lastNameText.cMutableStateFlow(),
        error = lastNameError.cStateFlow(),
    )

    override val dateOfBirth = TextFieldUiState(
        label = uiTextResource("form_personal_info_date_of_birth_label"),
        text = dateOfBirthText.cMutableStateFlow(),
        error = dateOfBirthError.cStateFlow(),
    )

    override val idNumber = TextFieldUiState(
        label = uiTextResource("form_personal_info_id_number_label"),
        text = idNumberText.cMutableStateFlow(),
        error = idNumberError.cStateFlow(),
    )

    override val email = TextFieldUiState(
        label = uiTextResource("form_personal_info_email_label"),
        text = emailText.cMutableStateFlow(),
        error = emailError.cStateFlow(),
    )

    /**
     * The phone field gets its own new error flow that nothing else keeps a reference to, so it
     * can never show an error. The apartment field below works the same way.
     */
    override val phone = TextFieldUiState(
        label = uiTextResource("form_personal_info_phone_label"),
        text = phoneText.cMutableStateFlow(),
        error = MutableStateFlow<UiText?>(null).cStateFlow(),
    )

    override val country = TextFieldUiState(
        label = uiTextResource("form_address_country_label"),
        text = countryText.cMutableStateFlow(),
        error = countryError.cStateFlow(),
    )

    override val city = TextFieldUiState(
        label = uiTextResource("form_address_city_label"),
        text = cityText.cMutableStateFlow(),
        error = cityError.cStateFlow(),
    )

    override val street = TextFieldUiState(
        label = uiTextResource("form_address_street_label"),
        text = streetText.cMutableStateFlow(),
        error = streetError.cStateFlow(),
    )

    override val house = TextFieldUiState(
        label = uiTextResource("form_address_house_label"),
        text = houseText.cMutableStateFlow(),
        error = houseError.cStateFlow(),
    )

    override val apartment = TextFieldUiState(
        label = uiTextResource("form_address_apartment_label"),
        text = apartmentText.cMutableStateFlow(),
        error = MutableStateFlow<UiText?>(null).cStateFlow(),
    )

    override val licenseNumber = TextFieldUiState(
        label = uiTextResource("car_sharing_sign_up_drivers_license_number_label"),
        text = licenseNumberText.cMutableStateFlow(),
        error = licenseNumberError.cStateFlow(),
    )

    override val licenseExpiryDate = TextFieldUiState(
        label = uiTextResource("form_expiry_date_label"),
        text = licenseExpiryDateText.cMutableStateFlow(),
        error = licenseExpiryDateError.cStateFlow(),
    )

    override val licenseCountry = TextFieldUiState(
        label = uiTextResource("form_issuing_country_label"),
        text = licenseCountryText.cMutableStateFlow(),
        error = licenseCountryError.cStateFlow(),
    )

    /**
     * The picker-chosen dates and the licence country are kept as typed values beside their
     * display text. Only these typed values are sent to validation and sign-up.
     */
    private var dateOfBirthValue: LocalDate? = null
    private var licenseCountryValue: Country? = null
    private var licenseExpiryDateValue: LocalDate? = null

    /**
     * The init block comes after every property, so each flow that loadPhoneNumber writes to
     * already exists when it runs.
     */
    init {
        loadPhoneNumber()
    }

    /**
     * Builds a new snapshot from the current field values each time it is called, so validation
     * and submit always see the latest input. The date of birth stays null until a date is picked.
     */
    private fun getPersonalInfo(): AccountPersonalInfo {
        return AccountPersonalInfo(
            firstName = firstNameText.value,
            lastName = lastNameText.value,
            dateOfBirth = dateOfBirthValue,
            idNumber = idNumberText.value,
            email = emailText.value,
            phone = phoneText.value,
        )
    }

    private fun getAddress(): AccountAddress {
        return AccountAddress(
            country = countryValue,
            city = cityText.value,
            street = streetText.value,
            house = houseText.value,
            apartment = apartmentText.value,
        )
    }

    private fun getDriversLicense(): AccountDriversLicense {
        return AccountDriversLicense(
            number = licenseNumberText.value,
            expiryDate = licenseExpiryDateValue,
            country = licenseCountryValue,
        )
    }

    /**
     * Pre-fills phone and email from the stored profile. A failed profile lookup becomes null, so
     * both fields end up empty. The profile username is used as the phone number. A blank result
     * logs an error and opens an alert whose back button leaves the screen, because the form gives
     * no other way to enter a phone number.
     */
    private fun loadPhoneNumber() {
        scope.launch {
            val profile = getProfile().getOrNull()
            val phoneNumber = profile?.username ?: ""
            phoneText.value = phoneNumber
            emailText.value = profile?.email ?: ""
            if (phoneNumber.isBlank()) {
                log.e { "profile's phone number is empty, profile is null: ${profile == null}" }
                openPhoneRetrievalErrorAlert()
            }
        }
    }

    /**
     * The step only changes when that step's validation passes. On the licence step, a passing
     * validation starts the network submit instead of changing the step.
     */
    private fun onContinueClicked() {
        when (mStateFlow.value.step) {
            CarSharingSignUpStep.PERSONAL_INFO -> {
                if (validatePersonalInfo()) {
                    goToStep(CarSharingSignUpStep.ADDRESS)
                }
            }
            CarSharingSignUpStep.ADDRESS -> {
                if (validateAddress()) {
                    goToStep(CarSharingSignUpStep.DRIVERS_LICENSE)
                }
            }
            CarSharingSignUpStep.DRIVERS_LICENSE -> {
                if (validateDriversLicense()) {
                    signUp()
                }
            }
            else -> {}
        }
    }

    /**
     * Going back inside the flow skips validation and keeps everything already entered. Only the
     * first step sends a Back navigation that leaves the screen.
     */
    private fun onBackClicked() {
        when (mStateFlow.value.step) {
            CarSharingSignUpStep.PERSONAL_INFO ->
                navigateTo(CarSharingSignUpNavigationDestination.Back)
            CarSharingSignUpStep.ADDRESS ->
                goToStep(CarSharingSignUpStep.PERSONAL_INFO)
            CarSharingSignUpStep.DRIVERS_LICENSE ->
                goToStep(CarSharingSignUpStep.ADDRESS)
            else -> {}
        }
    }

    /**
     * Dates after the current moment cannot be picked as a date of birth.
     */
    private fun onDateOfBirthClicked() {
        openDatePicker(
            initialDate = dateOfBirthValue,
            maxAllowedDate = Clock.System.now(),
            onDateSelected = ::onDateOfBirthSelected,
        )
    }

    /**
     * The earliest allowed expiry is the start of the current date at UTC midnight, so today
     * itself can still be picked.
     */
    private fun onLicenseExpiryDateClicked() {
        openDatePicker(
            initialDate = licenseExpiryDateValue,
            minAllowedDate = getCurrentLocalDate().atStartOfDayIn(TimeZone.UTC),
            onDateSelected = ::onLicenseExpiryDateSelected,
        )
    }

    /**
     * The picker gives epoch milliseconds. Reading them back in UTC matches openDatePicker, which
     * encodes the initial date at UTC midnight, so the same calendar day comes back. For example,
     * 86,400,000 ms becomes 1970-01-02 in both directions. When dismiss is false the picker stays
     * open, but the value and text are still updated.
     */
    private fun onDateOfBirthSelected(dateUtc: Long, dismiss: Boolean) {
        if (dismiss) closeDatePicker()
        dateOfBirthValue = Instant.fromEpochMilliseconds(dateUtc)
            .toLocalDateTime(TimeZone.UTC).date
        dateOfBirthText.update { dateOfBirthValue?.formatDDMMYYYY() ?: "" }
    }

    /**
     * Uses the same UTC millisecond-to-date conversion as the date of birth, and stores the result
     * as the typed expiry value sent with the licence.
     */
    private fun onLicenseExpiryDateSelected(dateUtc: Long, dismiss: Boolean) {
        if (dismiss) closeDatePicker()
        licenseExpiryDateValue = Instant.fromEpochMilliseconds(dateUtc)
            .toLocalDateTime(TimeZone.UTC).date
        licenseExpiryDateText.update { licenseExpiryDateValue?.formatDDMMYYYY() ?: "" }
    }

    /**
     * Min and max bounds are optional, and each one is passed on as epoch milliseconds or null.
     * The selection callback is stored in the state, so whichever field opened the picker receives
     * the result.
     */
    private fun openDatePicker(
        initialDate: LocalDate?,
        minAllowedDate: Instant? = null,
        maxAllowedDate: Instant? = null,
        onDateSelected: (dateUtc: Long, dismiss: Boolean) -> Unit,
    ) {
        val datePickerState = CarSharingDatePickerState(
            selectedDateMillis = initialDate?.atStartOfDayIn(TimeZone.UTC)?.toEpochMilliseconds(),
            minAllowedDateMillis = minAllowedDate?.toEpochMilliseconds(),
            maxAllowedDateMillis = maxAllowedDate?.toEpochMilliseconds(),
            onDateSelected = onDateSelected,
            onCancelClicked = ::closeDatePicker,
        )
        mStateFlow.update { it.copy(datePickerState = datePickerState) }
    }

    private fun closeDatePicker() {
        mStateFlow.update { it.copy(datePickerState = null) }
    }

    private fun onCountryClicked() {
        navigateTo(CarSharingSignUpNavigationDestination.Countries)
    }

    /**
     * The same country-list result is used for two different fields, so the current step decides
     * which one it fills. A selection on the personal-info step is ignored.
     */
    private fun onCountrySelected(country: Country) {
        when (mStateFlow.value.step) {
            CarSharingSignUpStep.ADDRESS -> {
                countryValue = country
                countryText.update { country.name }
            }
            CarSharingSignUpStep.DRIVERS_LICENSE -> {
                licenseCountryValue = country
                licenseCountryText.update { country.name }
            }
            else -> {}
        }
    }

    private fun onSyncClicked() {
        navigateTo(CarSharingSignUpNavigationDestination.Sync)
    }

    /**
     * Clears this group's old errors first, so a field the user has fixed loses its message even
     * if another field in the group still fails.
     */
    private fun validatePersonalInfo(): Boolean {
        personalInfoErrorFields.forEach { it.update { null } }
        return signUpToAutolevi.validatePersonalInfo(getPersonalInfo()).handleValidationResult()
    }

    private fun validateAddress(): Boolean {
        addressErrorFields.forEach { it.update { null } }
        return signUpToAutolevi.validateAddress(getAddress()).handleValidationResult()
    }

    private fun validateDriversLicense(): Boolean {
        licenseErrorFields.forEach { it.update { null } }
        return signUpToAutolevi.validateDriversLicense(getDriversLicense()).handleValidationResult()
    }

    /**
     * Returns true only for Success. For an input error it fills the matching field messages and
     * returns false. A response or unknown error also returns false, but during validation it
     * shows no alert and sets no field message.
     */
    private fun Result.handleValidationResult(): Boolean {
        val success = this == Success
        (this as? Result.Error.Input)?.errors?.forEach(::handleInputErrorResult)
        return success
    }

    /**
     * Holds the running submit so that a second submit cancels the first before starting again.
     */
    private var signUpJob: Job? = null

    /**
     * Loading is switched on before the suspend call and off after the result is handled. This
     * disables input and the button for the whole request. All three groups are read again at this
     * point, so the values sent are whatever the fields hold when the request starts.
     */
    private fun signUp() {
        signUpJob?.cancel()
        signUpJob = scope.launch {
            showLoading()
            val result = signUpToAutolevi.signUp(
                personalInfo = getPersonalInfo(),
                address = getAddress(),
                driversLicense = getDriversLicense(),
            )
            result.handleSignUpResult()
            hideLoading()
        }
    }

    /**
     * On success it sets the verification-just-completed flag and then leaves the screen. A server
     * message is shown as-is in the alert, an unknown error shows the general message, and an
     * input error from the submit shows nothing.
     */
    private fun Result.handleSignUpResult() {
        when (this) {
            is Success -> {
                setAccountVerificationJustCompleted(true)
                navigateTo(CarSharingSignUpNavigationDestination.Back)
            }
            is Result.Error.Response -> openErrorAlert(message)
            is Result.Error.Input -> {}
            is Result.Error.Unknown -> openErrorAlert()
        }
    }

    /**
     * Each error type sets only its own field's message. Errors that are not reported keep the
     * null value the validator set before checking.
     */
    private fun handleInputErrorResult(errorResult: SignUpToAutoleviUseCase.InputError) {
        when (errorResult) {
            is InputError.FirstName ->
                firstNameError.update { uiTextResource("form_personal_info_first_name_error") }
            is InputError.LastName ->
                lastNameError.update { uiTextResource("form_personal_info_last_name_error") }
            is InputError.DateOfBirth ->
                dateOfBirthError.update { uiTextResource("form_personal_info_date_of_birth_error") }
            is InputError.IdNumber ->
                idNumberError.update { uiTextResource("form_personal_info_id_number_error") }
            is InputError.EmailFormat ->
                emailError.update { uiTextResource("form_personal_info_email_error") }
            is InputError.Country ->
                countryError.update { uiTextResource("form_address_country_error") }
            is InputError.City ->
                cityError.update { uiTextResource("form_address_city_error") }
            is InputError.Street ->
                streetError.update { uiTextResource("form_address_street_error") }
            is InputError.House ->
                houseError.update { uiTextResource("form_address_house_error") }
            is InputError.DriverLicenseNumber ->
                licenseNumberError.update { uiTextResource("car_sharing_sign_up_drivers_license_number_label") }
            is InputError.DriverLicenseExpiryDate ->
                licenseExpiryDateError.update { uiTextResource("form_expiry_date_error") }
            is InputError.DriverLicenseCountry ->
                licenseCountryError.update { uiTextResource("form_issuing_country_error") }
        }
    }

    /**
     * Only the final step labels the button "submit". The button is rebuilt with the same click
     * handler each time, so the continue flow stays wired on every step.
     */
    private fun goToStep(newStep: CarSharingSignUpStep) {
        val buttonText = when (newStep) {
            CarSharingSignUpStep.DRIVERS_LICENSE -> "common_submit"
            else -> "common_continue"
        }
        mStateFlow.update {
            it.copy(
                step = newStep,
                title = uiTextResource(
                    when (newStep) {
                        CarSharingSignUpStep.PERSONAL_INFO -> "form_personal_info_title"
                        CarSharingSignUpStep.ADDRESS -> "form_address_title"
                        CarSharingSignUpStep.DRIVERS_LICENSE -> "car_sharing_sign_up_drivers_license_title"
                    }
                ),
                continueButtonState = CarSharingContinueButtonState.Enabled(
                    text = uiTextResource(buttonText),
                    onClicked = ::onContinueClicked,
                ),
            )
        }
        // The issuing country defaults to the address country
        if (newStep == CarSharingSignUpStep.DRIVERS_LICENSE && licenseCountryValue == null) {
            // This runs after the state update, so the step already reads DRIVERS_LICENSE and
            // onCountrySelected fills the licence country, not the address country. It only fills
            // the licence country while none has been chosen, so a country the user picked is
            // never overwritten.
            onCountrySelected(countryValue)
        }
    }

    /**
     * The alert is closed before leaving the screen, so the Back event does not arrive while an
     * alert is still in the state.
     */
    private fun onPhoneRetrievalErrorAlertBackClicked() {
        closeAlert()
        navigateTo(CarSharingSignUpNavigationDestination.Back)
    }

    private fun onErrorAlertContinueClicked() {
        closeAlert()
    }

    /**
     * Both error alerts use this handler for their secondary button. It closes the alert and then
     * sends the contact-support navigation destination.
     */
    private fun onErrorAlertContactSupportClicked() {
        closeAlert()
        navigateTo(CarSharingSignUpNavigationDestination.Intercom)
    }

    private fun openPhoneRetrievalErrorAlert() {
        openAlert(
            CarSharingAlertState(
                imageKey = "img_oops",
                title = uiTextResource("forus_default_alert_title"),
                message = uiTextResource("car_sharing_sign_up_phone_retrieval_error_message"),
                primaryButtonText = uiTextResource("common_back"),
                secondaryButtonText = uiTextResource("common_contact_support"),
                onPrimaryClicked = ::onPhoneRetrievalErrorAlertBackClicked,
                onSecondaryClicked = ::onErrorAlertContactSupportClicked,
                onDismissRequested = ::closeAlert,
            )
        )
    }

    /**
     * A non-null server message is shown word for word. With null, the general localized sign-up
     * error message is used instead.
     */
    private fun openErrorAlert(message: String? = null) {
        val messageText = message?.uiTextRaw()
            ?: uiTextResource("car_sharing_sign_up_alert_general_message")
        openAlert(
            CarSharingAlertState(
                imageKey = "img_oops",
                title = uiTextResource("forus_default_alert_title"),
                message = messageText,
                primaryButtonText = uiTextResource("common_continue"),
                secondaryButtonText = uiTextResource("common_contact_support"),
                onPrimaryClicked = ::onErrorAlertContinueClicked,
                onSecondaryClicked = ::onErrorAlertContactSupportClicked,
                onDismissRequested = ::closeAlert,
            )
        )
    }

    /**
     * Only one alert can be shown at a time. Opening an alert replaces any alert already in the
     * state.
     */
    private fun openAlert(alertState: CarSharingAlertState) {
        mStateFlow.update { it.copy(alertState = alertState) }
    }

    private fun closeAlert() {
        mStateFlow.update { it.copy(alertState = null) }
    }

    /**
     * Keeps the current button label while loading, so the licence step still reads "submit". The
     * loading button state takes no click handler.
     */
    private fun showLoading() {
        mStateFlow.update {
            it.copy(
                isInputEnabled = false,
                continueButtonState = CarSharingContinueButtonState.Loading(
                    text = it.continueButtonState.text
                )
            )
        }
    }

    /**
     * Rebuilds the enabled button with the label it had before loading, and hooks it back up to
     * onContinueClicked.
     */
    private fun hideLoading() {
        mStateFlow.update {
            it.copy(
                isInputEnabled = true,
                continueButtonState = CarSharingContinueButtonState.Enabled(
                    text = it.continueButtonState.text,
                    onClicked = ::onContinueClicked,
                )
            )
        }
    }

    /**
     * The event carries its own handled callback. The screen calls it after navigating, which
     * clears the event so it is not read again from the state.
     */
    private fun navigateTo(destination: CarSharingSignUpNavigationDestination) {
        mStateFlow.update {
            it.copy(navigationEvent = UniqueEvent(destination, ::onNavigationEventHandled))
        }
    }

    private fun onNavigationEventHandled() {
        mStateFlow.update { it.copy(navigationEvent = null) }
    }
}
