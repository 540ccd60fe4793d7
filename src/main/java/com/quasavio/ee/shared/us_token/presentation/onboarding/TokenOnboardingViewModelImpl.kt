/*
 * Runs a token onboarding wizard whose screens are an intro step 1, a step 2, a decision screen, a
 * registration data form and a country picker. A single mutable state flow holds the current
 * screen's UI state, and each state carries callbacks that replace it with a neighbouring screen.
 * The injected registration and countries view models have their state mirrored into the matching
 * screen and their events turned into navigation. One-off outcomes go out through a buffered
 * channel. With onlyRegForm set, the flow starts on the data form and back leaves it.
 */
package com.quasavio.ee.shared.us_token.presentation.onboarding

import co.touchlab.kermit.Logger

import com.quasavio.ee.shared.account.presentation.countries.CountriesUiEvent
import com.quasavio.ee.shared.account.presentation.countries.CountriesViewModel
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.us_token.domain.use_case.FinishTokenOnboarding
import com.quasavio.ee.shared.us_token.domain.use_case.ForceRefreshUsTokensDetails

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

internal class TokenOnboardingViewModelImpl(
    private val onlyRegForm: Boolean,
    private val appScope: CoroutineScope,
    private val finishOnboarding: FinishTokenOnboarding,
    private val forceRefreshTokenDetails: ForceRefreshUsTokensDetails,
    private val log: Logger,
) : TokenOnboardingViewModel(), KoinComponent {
    /**
     * The value true is passed to the registration view model's Koin factory as its construction
     * parameter.
     */
    private val dataViewModel: TokenRegistrationViewModel by inject { parametersOf(true) }
    private val countriesViewModel: CountriesViewModel by inject()

    /**
     * The initial screen depends on onlyRegForm. The lazy value is first read when stateFlow below
     * is initialised, so it is still built during construction.
     */
    private val mStateFlow: MutableStateFlow<TokenOnboardingUiState> by lazy {
        MutableStateFlow<TokenOnboardingUiState>(
            if (onlyRegForm) TokenOnboardingDataUiState(
                dataState = dataViewModel.stateFlow.value,
                firstNameState = dataViewModel.firstNameState,
                lastNameState = dataViewModel.lastNameState,
                dateOfBirthState = dataViewModel.dateOfBirthState,
                countryState = dataViewModel.countryState,
                onBackClick = ::navigateBack,
            )
            else TokenOnboardingStep1UiState(
                onBackClick = ::navigateBack,
                onNextClick = ::moveToStep2,
            )
        )
    }

    override val stateFlow: CommonStateFlow<TokenOnboardingUiState> = mStateFlow.cStateFlow()

    /**
     * A buffered channel lets sendEvent return without waiting for a collector. receiveAsFlow
     * hands each event to a single collector only once, so events are not replayed.
     */
    private val eventChannel = Channel<TokenOnboardingUiEvent>(Channel.BUFFERED)

    override val eventFlow: CommonFlow<TokenOnboardingUiEvent> = eventChannel.receiveAsFlow().cFlow()

    /**
     * Collection of both child view models starts here and lasts as long as scope.
     */
    init {
        observeDataViewModel()
        observeCountriesViewModel()
    }

    private fun navigateBack() {
        sendEvent(TokenOnboardingUiEvent.OnNavigateBack)
    }

    private fun moveToStep1() {
        mStateFlow.update {
            log.i("Move to step 1.")

            TokenOnboardingStep1UiState(
                onBackClick = ::navigateBack,
                onNextClick = ::moveToStep2,
            )
        }
    }

    /**
     * From step 2, back returns to step 1 and next goes to the decision screen.
     */
    private fun moveToStep2() {
        mStateFlow.update {
            log.i("Move to step 2.")

            TokenOnboardingStep2UiState(
                onBackClick = ::moveToStep1,
                onNextClick = ::moveToDecisionScreen,
            )
        }
    }

    /**
     * On the decision screen, "yes" opens the data form, while "later" closes onboarding without
     * registering.
     */
    private fun moveToDecisionScreen() {
        mStateFlow.update {
            log.i("Move to decision screen.")

            TokenOnboardingDecisionUiState(
                onBackClick = ::moveToStep2,
                onYesClick = ::moveToDataScreen,
                onLaterClick = ::registerLater,
            )
        }
    }

    /**
     * The data form takes a fresh snapshot of the registration state each time it is entered. Back
     * leaves the flow when only the form is shown, and otherwise returns to the decision screen.
     */
    private fun moveToDataScreen() {
        mStateFlow.update {
            log.i("Move to data screen.")

            TokenOnboardingDataUiState(
                dataState = dataViewModel.stateFlow.value,
                firstNameState = dataViewModel.firstNameState,
                lastNameState = dataViewModel.lastNameState,
                dateOfBirthState = dataViewModel.dateOfBirthState,
                countryState = dataViewModel.countryState,
                onBackClick = if (onlyRegForm) ::navigateBack else ::moveToDecisionScreen,
            )
        }
    }

    private fun moveToCountriesScreen() {
        mStateFlow.update {
            log.i("Move to countries screen.")

            // The country filter is cleared so the picker opens with the full list. This runs
            // inside update, whose block may be retried, but clearing it again has no further
            // effect.
            countriesViewModel.filterState.text.update { "" }

            TokenOnboardingCountriesUiState(
                countriesState = countriesViewModel.stateFlow.value,
                filterState = countriesViewModel.filterState,
                onBackClick = ::moveToDataScreen
            )
        }
    }

    /**
     * Registration state updates are copied in only while the data form is visible. On other
     * screens the state is left unchanged, and moveToDataScreen picks up the latest value later.
     */
    private fun observeDataViewModel() {
        dataViewModel.stateFlow.onEach { dataState ->
            mStateFlow.update { onboardingState ->
                if (onboardingState is TokenOnboardingDataUiState) {
                    onboardingState.copy(dataState = dataState)
                } else {
                    onboardingState
                }
            }
        }.launchIn(scope)

        scope.launch {
            dataViewModel.eventFlow.collect { event ->
                when (event) {
                    TokenRegistrationUiEvent.OnRegistrationSuccess -> finishWithSuccess()
                    TokenRegistrationUiEvent.OnNavigateToCountries -> moveToCountriesScreen()
                    is TokenRegistrationUiEvent.OnNavigateToUrl -> navigateToUrl(event.url)
                }
            }
        }
    }

    /**
     * This follows the same pattern as the registration observer, but targets the country picker
     * screen.
     */
    private fun observeCountriesViewModel() {
        countriesViewModel.stateFlow.onEach { countriesState ->
            mStateFlow.update { onboardingState ->
                if (onboardingState is TokenOnboardingCountriesUiState) {
                    onboardingState.copy(countriesState = countriesState)
                } else {
                    onboardingState
                }
            }
        }.launchIn(scope)

        scope.launch {
            countriesViewModel.eventFlow.collect { event ->
                when (event) {
                    is CountriesUiEvent.OnCountrySelected -> {
                        // The chosen country is handed to the current registration state before
                        // the form is rebuilt from that state.
                        dataViewModel.stateFlow.value.onCountrySelected(event.country)
                        moveToDataScreen()
                    }
                }
            }
        }
    }

    private fun finishWithSuccess() {
        log.i("Finishing onboarding with success.")

        // appScope is used so that the refresh and the finish call are not tied to this view
        // model's scope. The refresh completes before finishOnboarding(true) runs.
        appScope.launch {
            forceRefreshTokenDetails()
            finishOnboarding(true)
        }
        // This event is sent straight away and does not wait for the refresh or finish launched
        // above.
        sendEvent(TokenOnboardingUiEvent.OnRegistrationSuccess)
    }

    private fun registerLater() {
        log.i("Close onboarding with register later.")

        // Onboarding is marked finished with false, and the UI is then told to navigate back.
        appScope.launch {
            finishOnboarding(false)
        }
        sendEvent(TokenOnboardingUiEvent.OnNavigateBack)
    }

    private fun navigateToUrl(url: String) {
        sendEvent(TokenOnboardingUiEvent.OnNavigateToUrl(url))
    }

    /**
     * Each event is sent from a new coroutine, so callers need not suspend. The send waits only if
     * the channel's buffer is full.
     */
    private fun sendEvent(event: TokenOnboardingUiEvent) {
        scope.launch {
            log.i("Send $event event.")
            eventChannel.send(event)
        }
    }
}
