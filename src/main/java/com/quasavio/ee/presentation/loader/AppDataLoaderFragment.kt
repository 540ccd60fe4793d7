/*
 * Holds startup navigation until two view models are ready: a loader view model that exposes app
 * state as LiveData, and an agreements view model that exposes a StateFlow. Either source can emit
 * first, and each emission runs the same check against the current value of both. The check can
 * run many times. Pending agreements block navigation: the first one is shown as a dialog, and
 * accepting it is reported back through the agreements state. Once no agreements remain and app
 * state is non-null, the fragment navigates to an active trip or to home and tells AppViewModel
 * that data has loaded.
 */
package com.quasavio.ee.presentation.loader

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.quasavio.ee.AppComponent
import com.quasavio.ee.R
import com.quasavio.ee.asHtml
import com.quasavio.ee.presentation.BaseFragment
import com.quasavio.ee.shared.account.presentation.unaccepted_agreements.UnacceptedAgreementUiModel
import com.quasavio.ee.shared.account.presentation.unaccepted_agreements.UnacceptedAgreementsViewModel
import com.quasavio.ee.shared.feature.app.presentation.AppViewModel
import com.quasavio.ee.util.log.L
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class AppDataLoaderFragment : BaseFragment() {

    companion object {
        const val TAG = "AppDataLoaderFragment"

        fun create(): AppDataLoaderFragment {
            return AppDataLoaderFragment()
        }
    }

    private lateinit var viewModel: AppDataLoaderViewModel
    private lateinit var agreementsViewModel: UnacceptedAgreementsViewModel
    /**
     * Set when a dialog is shown and cleared on accept, so repeated emissions while a dialog is
     * open do not stack a second dialog.
     */
    private var hasPresentedAgreement = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        L.d(TAG, "onCreate")

        viewModel = ViewModelProvider(
            this,
            AppDataLoaderViewModel.FACTORY(serviceProvider.appDataLoader()),
        )[AppDataLoaderViewModel::class.java]
        // The factory returns the Koin instance so that ViewModelProvider scopes it to this
        // fragment; modelClass is ignored, so the factory only suits this one class.
        agreementsViewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.NewInstanceFactory() {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return AppComponent.koin.get<UnacceptedAgreementsViewModel>() as T
                }
            },
        )[UnacceptedAgreementsViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // An empty View is enough because the fragment only drives navigation and shows nothing
        // itself.
        return View(inflater.context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        L.d(TAG, "onViewCreated")

        // Null app state is skipped here, and the check also returns early while app state is
        // still null.
        viewModel.state.observe(viewLifecycleOwner) {
            if (it != null) {
                checkStateAndContinue()
            }
        }

        // flowWithLifecycle stops collecting below STARTED and resumes on restart, and StateFlow
        // re-emits its current value, so the check runs again after each restart.
        viewLifecycleOwner.lifecycleScope.launch {
            agreementsViewModel.stateFlow.flowWithLifecycle(
                viewLifecycleOwner.lifecycle,
                Lifecycle.State.STARTED,
            ).onEach {
                checkStateAndContinue()
            }.collect()
        }
    }

    // Pending agreements are shown first; navigation happens once the app state is loaded.
    private fun checkStateAndContinue() {
        L.d(TAG, "Check state and continue")

        val agreementsUiState = agreementsViewModel.stateFlow.value
        val appState = viewModel.state.value

        val items = agreementsUiState.items
        val hasAgreements = !items.isNullOrEmpty()
        buildString {
            append("AgreementsLoaded: ${items != null}.")
            append(" HasAgreements: $hasAgreements.")
            append(" AppStateLoaded: ${appState != null}.")
        }.let { message ->
            L.d(TAG, message)
        }

        // A null list means agreements are not loaded yet, while an empty list means loaded with
        // none; for example loading=false and items=[] gives a null first agreement and falls
        // through to the app-state checks.
        if (agreementsUiState.loading || items == null) {
            return
        }

        val agreement = items.firstOrNull()
        if (agreement != null) {
            // While a dialog is already showing, this returns without navigating, so startup waits
            // for the user to accept.
            if (!hasPresentedAgreement) {
                presentAgreement(agreement, agreementsUiState.onAcceptClick)
            }
            return
        }

        if (appState == null) {
            return
        }

        L.d(TAG, "AppState: $appState.")
        mainActivity?.hideLogo()

        // tripId is force-unwrapped here, so it must be set whenever hasRunningTask is true; this
        // path skips home and the communication preferences screen.
        if (appState.hasRunningTask) {
            navController?.navigateToActiveTrip(appState.tripId!!, false)
            AppComponent.koin.get<AppViewModel>().onDataLoaded()
            return
        }

        // The flag is read before navigating, and a null value counts as not required; when
        // required, the preferences screen is opened after home.
        val requiresCommunicationPreferencesOnboarding =
            AppComponent.koin.get<AppViewModel>().stateFlow.value
                .isCommunicationPreferencesOnboardingRequired == true
        navController?.navigateToHome(true)
        if (requiresCommunicationPreferencesOnboarding) {
            navController?.navigateToCommunicationPreferences()
        }
        AppComponent.koin.get<AppViewModel>().onDataLoaded()
    }

    private fun presentAgreement(
        agreement: UnacceptedAgreementUiModel,
        acceptAgreement: (UnacceptedAgreementUiModel) -> Unit,
    ) {
        L.d(TAG, "Present agreement. Title: ${agreement.title}.")

        mainActivity!!.showAlertDialog(
            agreement.title,
            agreement.content.asHtml(),
            null,
            R.string.accept,
            null,
            { _, _ ->
                hasPresentedAgreement = false
                // The flag was cleared just before this call, so the next agreements emission can
                // present the following pending agreement, if there is one.
                acceptAgreement(agreement)
            },
            null,
        )
        hasPresentedAgreement = true
    }
}
