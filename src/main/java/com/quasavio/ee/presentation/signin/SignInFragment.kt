/*
 * Hosts the Compose sign-in screen in a fragment and builds a SignInViewModel from Koin with the
 * phone number taken from the fragment arguments. The view model's state drives the screen, while
 * its one-off events are collected only while the view lifecycle is at least STARTED and are
 * routed to navigation, an immediate app update, or the post-sign-in flow. A PIN resend must pass
 * the Google APIs check and then an appCheck callback before it reaches the state's handler. After
 * sign-in, an incomplete profile leads to welcome, a missing location or notification permission
 * leads to the permission request screen, and otherwise the app data loader opens.
 */
package com.quasavio.ee.presentation.signin

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.quasavio.ee.AppComponent
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.presentation.SecurityFragment
import com.quasavio.ee.account.ui.sign_in.SignInScreen
import com.quasavio.ee.shared.account.domain.use_case.IsProfileDataFilled
import com.quasavio.ee.shared.account.presentation.sign_in.SignInUiEvent
import com.quasavio.ee.shared.account.presentation.sign_in.SignInViewModel
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.util.log.L
import com.quasavio.ee.isLocationPermissionGranted
import com.quasavio.ee.isPostNotificationsPermissionGranted
import kotlinx.coroutines.launch
import org.koin.core.parameter.parametersOf

class SignInFragment : SecurityFragment() {
    private val isProfileDataFilled: IsProfileDataFilled =
        AppComponent.koin.get()

    override fun isCaptchaEnabled(): Boolean {
        // Reads the captcha flag from the current app settings on every call instead of caching
        // it.
        return AppComponent.koin.get<GetAppSettings>().invoke().captchaEnabled
    }

    private lateinit var composeView: ComposeView
    private lateinit var phoneNumber: String

    private lateinit var viewModel: SignInViewModel

    companion object {
        private const val TAG = "SignInFragment"
        private const val KEY_PHONE_NR = "extra.phone_nr"

        /**
         * onCreate requires the KEY_PHONE_NR argument, so a fragment made with the bare
         * constructor throws there.
         */
        fun create(phoneNumber: String): SignInFragment {
            val fragment = SignInFragment()
            fragment.arguments = Bundle().also {
                it.putString(KEY_PHONE_NR, phoneNumber)
            }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        L.d(TAG, "onCreate")

        // Must be assigned before the factory below runs, because create reads phoneNumber to
        // build the view model.
        phoneNumber = requireArguments().getString(KEY_PHONE_NR)!!
        // The factory runs only when this fragment's ViewModelStore has no SignInViewModel yet, so
        // after a configuration change the stored instance is reused and the phone number passed
        // at first creation still applies.
        viewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.NewInstanceFactory() {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return AppComponent.koin.get<SignInViewModel> {
                        parametersOf(phoneNumber)
                    } as T
                }
            },
        ).get(SignInViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        composeView = ComposeView(inflater.context).apply {
            setBackgroundColor(Color.WHITE)
        }
        return composeView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super<SecurityFragment>.onViewCreated(view, savedInstanceState)
        L.d(TAG, "onViewCreated")

        composeView.setContent {
            ForusTheme {
                val state by viewModel.stateFlow.collectAsState()
                SignInScreen(
                    state = state,
                    pinCodeState = viewModel.pinCodeState,
                    onResendPinClick = { onResendPinClicked() },
                    onNavigateUp = { onBackPressed() },
                )

                // Keyed on Unit, so collection starts once per composition; flowWithLifecycle
                // pauses it when the view drops below STARTED, so no navigation is attempted while
                // the view is stopped.
                LaunchedEffect(Unit) {
                    viewModel.eventFlow
                        .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                        .collect(::handleUiEvent)
                }
            }
        }
    }

    override fun onDestroy() {
        // onDestroy can run without onCreateView having run, and reading an unset lateinit would
        // throw.
        if (::composeView.isInitialized) {
            composeView.disposeComposition()
        }
        super.onDestroy()
        L.d(TAG, "onDestroy")
    }

    override fun onBackPressed(): Boolean {
        L.d(TAG, "onBackPressed")
        // Back always returns to sign-up with the same number and reports the press as consumed.
        this@SignInFragment.navController?.navigateToSignUp(phoneNr = this.phoneNumber)
        return true
    }

    private suspend fun handleUiEvent(event: SignInUiEvent) {
        L.d(TAG, "Handle ui event. Event: $event.")
        when (event) {
            is SignInUiEvent.OnNavigateToAppInitializer -> {
                this.finishLaunchingApp()
            }

            is SignInUiEvent.OnAppVersionTooOld -> {
                this.mainActivity?.startImmediateUpdate()
            }

            is SignInUiEvent.OnNavigateBack -> {
                this@SignInFragment.navController
                    ?.navigateToSignUp(this@SignInFragment.phoneNumber)
            }
        }
    }

    private fun onResendPinClicked() {
        val isResendEnabled = viewModel.stateFlow.value.resendEnabled
        L.d(TAG, "Resend pin. Enabled: $isResendEnabled")
        // Short-circuits: when resend is disabled, checkGoogleApis is not called at all.
        if (isResendEnabled && this.checkGoogleApis()) {
            // Tied to the view lifecycle, so the pending appCheck work is cancelled if the view is
            // destroyed.
            viewLifecycleOwner.lifecycleScope.launch {
                appCheck {
                    // State is read again here, so the handler of the state current when the
                    // callback fires is used, not the snapshot from above.
                    viewModel.stateFlow.value.onResendPinClick(it)
                }
            }
        } else {
            L.error(TAG, "Checking for google apis failed or resend is disabled")
        }
    }

    private suspend fun finishLaunchingApp() {
        L.d(TAG, "finishLaunchingApp")
        // Checked before permissions: an incomplete profile goes to welcome even if every
        // permission is granted.
        if (!this.isProfileDataFilled.invoke()) {
            this@SignInFragment.navController?.navigateToWelcome()
            return
        }

        // Both permissions are required; for example location granted but notifications denied
        // still leads to the request screen.
        if (!requireActivity().isLocationPermissionGranted() ||
            !requireActivity().isPostNotificationsPermissionGranted()
        ) {
            this@SignInFragment.mainActivity?.showLogo()
            this@SignInFragment.navController?.navigateToRequestPermissions()
        } else {
            this@SignInFragment.mainActivity?.showLogo()
            this@SignInFragment.navController?.navigateToAppDataLoader()
        }
    }
}
