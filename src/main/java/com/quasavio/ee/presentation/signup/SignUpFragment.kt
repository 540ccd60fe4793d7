/*
 * Hosts the phone-number sign-up flow in a plain FrameLayout and swaps between a splash screen and
 * a phone-entry screen, each drawn as a single Compose view. The view model comes from the Koin
 * root scope; a phone number passed in the arguments pre-fills its fields only when that view
 * model is newly created. One-off events from the view model are collected while the view is at
 * least STARTED. A sign-up tap must pass a Google APIs check and then an app check before the
 * current state receives the security token.
 */
package com.quasavio.ee.presentation.signup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.quasavio.ee.AppComponent
import com.quasavio.ee.account.ui.sign_up.SignUpScreen
import com.quasavio.ee.account.ui.sign_up.SplashScreen
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.presentation.SecurityFragment
import com.quasavio.ee.presentation.addComposeView
import com.quasavio.ee.presentation.removeComposeViews
import com.quasavio.ee.shared.account.presentation.sign_up.SignUpUiEvent
import com.quasavio.ee.shared.account.presentation.sign_up.SignUpViewModel
import com.quasavio.ee.shared.core.domain.model.Country
import com.quasavio.ee.shared.core.domain.model.SecurityToken
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.util.PhoneUtils
import com.quasavio.ee.util.log.L
import kotlinx.coroutines.launch

class SignUpFragment : SecurityFragment() {

    private var phoneNumberArg: String? = null
    /**
     * Set only when the factory below creates a fresh view model, so a retained view model is not
     * overwritten with the argument again; cleared after one use in setUp.
     */
    private var applyPhoneNumberArg = false
    private lateinit var containerView: FrameLayout
    /**
     * Tracks which screen is showing so back can return from the phone-entry screen to the splash
     * screen.
     */
    private var isOnPhoneNumberView = false
    lateinit var viewModel: SignUpViewModel

    override fun isCaptchaEnabled(): Boolean {
        // Looked up from Koin on every call rather than cached, so the current settings value is
        // returned each time.
        val getAppSettings =
            AppComponent.koin.scopeRegistry.rootScope.get<GetAppSettings>()
        return getAppSettings().captchaEnabled
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        L.d(TAG, "onCreate")
        viewModel = object : ViewModelProvider.NewInstanceFactory() {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // create runs only when the provider has no stored instance for this fragment, so
                // this flag marks a first creation.
                applyPhoneNumberArg = true
                return AppComponent.koin.scopeRegistry.rootScope
                    .get<SignUpViewModel>() as T
            }
        }.let { factory ->
            androidx.lifecycle.ViewModelProvider(this, factory).get(SignUpViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        containerView = FrameLayout(inflater.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // Read here so it is available before setUp runs from onViewCreated.
        phoneNumberArg = arguments?.getString(KEY_PHONE_NR)
        return containerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        L.d(TAG, "onViewCreated")
        setUp()
        mainActivity?.hideLogo()
    }

    private fun setUp() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.eventFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect { event -> handleUiEvent(event) }
        }
        if (applyPhoneNumberArg) {
            applyPhoneNumberArg = false
            // Pre-fills both fields from the parsed argument, for example a country code of 372
            // becomes "+372", and a null number becomes an empty string.
            PhoneUtils.parsePhoneNumber(requireContext(), phoneNumberArg).let { phoneNumber: PhoneUtils.PhoneNumber ->
                viewModel.countryCodeState.text.value = "+${phoneNumber.countryCode}"
                viewModel.phoneNumberState.text.value = phoneNumber.number ?: ""
            }
        }
        // Deferred so the screen choice is made after the fields above are filled; a non-empty
        // number then opens the phone-entry screen directly.
        containerView.post { setupViews() }
    }

    override fun onDestroy() {
        // onCreateView may never have run, so the lateinit property is checked before use.
        if (::containerView.isInitialized) {
            containerView.removeComposeViews()
            containerView.removeAllViews()
        }
        super.onDestroy()
        L.d(TAG, "onDestroy")
    }

    override fun onBackPressed(): Boolean {
        L.d(TAG, "onBackPressed")
        when {
            // Returning true tells the caller the back press was consumed; false lets default back
            // handling proceed.
            isAppCheckOrCaptchaInProgress() -> {
                closeCapthcaAlert()
                return true
            }
            isOnPhoneNumberView -> {
                renderSplashView()
                return true
            }
            else -> return false
        }
    }

    private fun setupViews() {
        // Decides the first screen: any number already in state, from the argument or a retained
        // view model, skips the splash.
        if (viewModel.phoneNumberState.text.value.isNotEmpty()) {
            renderPhoneNumberView()
        } else {
            renderSplashView()
        }
    }

    private fun renderSplashView() {
        // Each render clears the container first, so only one Compose view exists at a time.
        isOnPhoneNumberView = false
        containerView.removeComposeViews()
        containerView.removeAllViews()
        containerView.addComposeView {
            ForusTheme {
                val countryCode by viewModel.countryCodeState
                    .text
                    .collectAsState()
                SplashScreen(
                    countryCode = countryCode,
                    phoneNumberState = viewModel.phoneNumberState,
                    onCountryCodeClick = {
                        renderPhoneNumberView()
                        showCountriesView()
                    },
                    onNavigateNext = {
                        renderPhoneNumberView()
                    },
                    onTermsOfUseClick = {
                        navController?.navigateToUrl("https://terms.example/et/terms-and-privacy/")
                    },
                    onPrivacyPolicyClick = {
                        navController?.navigateToUrl("https://terms.example/en/et/terms-and-privacy/#privacy")
                    },
                )
            }
        }
    }

    private fun renderPhoneNumberView() {
        isOnPhoneNumberView = true
        containerView.removeComposeViews()
        containerView.removeAllViews()
        containerView.addComposeView {
            ForusTheme {
                // Observed only on this screen because SignUpScreen is the only one that needs the
                // full state.
                val state by viewModel.stateFlow.collectAsState()
                val countryCode by viewModel.countryCodeState.text.collectAsState()
                SignUpScreen(
                    state = state,

                    countryCode = countryCode,
                    phoneNumberState = viewModel.phoneNumberState,
                    onCountryCodeClick = {
                        showCountriesView()
                    },
                    onActionButtonClick = ::onSignUpButtonClicked,
                    onNavigateUp = {
                        renderSplashView()
                    }
                )
            }
        }
    }

    private fun showCountriesView() {
        L.d(TAG, "showCountriesView")
        navController?.navigateToCountries { country: Country ->
            L.d(TAG, "onCountrySelected: ${country.code}")
            // The chosen country's phone code gets a "+" prefix, for example 44 becomes "+44",
            // matching the format used when pre-filling.
            viewModel.countryCodeState.text.value =
                country.phoneCode.let { "+$it" }
        }
    }

    private fun handleUiEvent(event: SignUpUiEvent) {
        L.d(TAG, "Handle ui event")
        // SignUpUiEvent.OnNavigateToSignIn is the only case handled; it forwards the number
        // carried by the event.
        when (event) {
            is SignUpUiEvent.OnNavigateToSignIn -> {
                navController?.navigateToSignIn(event.phoneNumber)
            }
        }
    }

    private fun onSignUpButtonClicked() {
        L.d(TAG, "onSignUpButtonClicked")
        // Stops before any app check when the Google APIs check fails, so no token is requested.
        if (!checkGoogleApis()) {
            L.error(TAG, "Checking for google apis failed")
            return
        }
        viewLifecycleOwner.lifecycleScope.launch {
            appCheck { token: SecurityToken ->
                val state = viewModel.stateFlow.value
                state.onSignUpClick(token)
            }
        }
    }

    companion object {
        private const val KEY_PHONE_NR = "extra.phone_nr"
        private const val TAG = "SignUpFragment"

        /**
         * Stores the number even when it is null; onCreateView then reads it back as null, and no
         * pre-fill text is produced from it.
         */
        fun create(phoneNr: String?): SignUpFragment {
            val fragment = SignUpFragment()
            val bundle = Bundle()
            bundle.putString(KEY_PHONE_NR, phoneNr)
            fragment.arguments = bundle
            return fragment
        }
    }
}
