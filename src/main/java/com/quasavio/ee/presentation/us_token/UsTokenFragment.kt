/*
 * Hosts the token home screen: it builds the view model through Koin, passing it the current
 * username, and collects the view model's state and event flows while the view is at least
 * STARTED. Each state drives the home composition, the progress bar, the main view's visibility
 * and the pushing of the agreement screen and legal menu. It also drives a separate overlay
 * compose view, mirrored in ComposeState, that shows alerts and info sheets. Events become
 * navigation calls. Results from the agreement screen and the bottom sheet menu are routed back to
 * callbacks held in the view model's current state.
 */
package com.quasavio.ee.presentation.us_token

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.quasavio.ee.AppComponent
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.util.openUrlInBrowser
import com.quasavio.ee.presentation.BaseFragment
import com.quasavio.ee.presentation.addComposeView
import com.quasavio.ee.presentation.common.menu.BottomSheetMenuFragment
import com.quasavio.ee.presentation.removeComposeViews
import com.quasavio.ee.shared.account.domain.use_case.GetUsername
import com.quasavio.ee.shared.core.presentation.menu.MenuItem
import com.quasavio.ee.shared.us_token.presentation.UsTokenUiEvent
import com.quasavio.ee.shared.us_token.presentation.UsTokenUiState
import com.quasavio.ee.shared.us_token.presentation.UsTokenViewModel
import com.quasavio.ee.shared.us_token.presentation.marketplace.agreement.MarketplaceAgreementUiState
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceRequirementsAlertState
import com.quasavio.ee.shared.us_token.presentation.transfer.UsTokenTransferRequirementsUiState
import com.quasavio.ee.us_token.ui.home.UsTokenHomeScreen
import com.quasavio.ee.us_token.ui.marketplace.components.MarketplaceAgreementScreen
import com.quasavio.ee.us_token.ui.marketplace.components.MarketplaceRequirementsAlert
import com.quasavio.ee.us_token.ui.marketplace.components.PortfolioInfoModalBottomSheet
import com.quasavio.ee.us_token.ui.transfer.UsTokenTransferRequirementsAlert
import com.quasavio.ee.util.log.L
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import org.koin.core.parameter.parametersOf

class UsTokenFragment : BaseFragment() {

    /**
     * Held as Compose state so that assigning it in updateUi recomposes the home screen. It is
     * null before the first emission and after onDestroyView, and while null the home composition
     * draws nothing.
     */
    private var state by mutableStateOf<UsTokenUiState?>(null)
    private lateinit var contentView: UsTokenView
    lateinit var viewModel: UsTokenViewModel
    /**
     * The overlay's own copy of which alerts and sheets to show. showComposeView reads it inside
     * its content, so each copy assigned here recomposes an overlay that is already shown.
     */
    val composeState = mutableStateOf(
        ComposeState()
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        L.d(TAG, "onCreate")
        // Because the provider is scoped to this fragment, the factory runs only when no
        // UsTokenViewModel is stored yet, so the username lookup below happens once per stored
        // instance.
        viewModel = ViewModelProvider(this,
            object : ViewModelProvider.NewInstanceFactory() {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // The username becomes the Koin parameter for the view model; when the use
                    // case returns null, an empty string is passed instead.
                    val phoneNumber = AppComponent.koin.get<GetUsername>()() ?: ""
                    // The unchecked cast holds only because the provider below asks for
                    // UsTokenViewModel alone.
                    return AppComponent.koin.get<UsTokenViewModel>(parameters = { parametersOf(phoneNumber) }) as T
                }
            })[UsTokenViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = inflater.context
        // contentView must be assigned before createCompositions, which attaches the home
        // composition to its mainView.
        contentView = UsTokenView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        createCompositions()
        return contentView
    }

    private fun createCompositions() {
        // The home screen is drawn only once state is non-null. Its back click goes to the
        // activity, not to this fragment's onBackPressed.
        contentView.mainView.addComposeView {
            ForusTheme {
                state?.let { state ->
                    UsTokenHomeScreen(
                        state = state,
                        onBackClick = {
                            activity?.onBackPressed()
                        }
                    )
                }
            }
        }
    }

    /**
     * Removes the compose views and every other child of mainView, so the next onCreateView starts
     * from an empty container.
     */
    private fun disposeCompositions() {
        contentView.mainView.removeComposeViews()
        contentView.mainView.removeAllViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        L.d(TAG, "onViewCreated")
        // flowWithLifecycle stops collecting when the view drops below STARTED and resubscribes
        // when it returns. The coroutine also returns at once if the fragment has no view.
        viewLifecycleOwner.lifecycleScope.launch {
            this@UsTokenFragment.view ?: return@launch
            viewModel.stateFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .onEach { updateUi(it) }
                .collect()
        }
        // Events are collected in their own coroutine, under the same lifecycle rule as state.
        viewLifecycleOwner.lifecycleScope.launch {
            this@UsTokenFragment.view ?: return@launch
            viewModel.eventFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .onEach { handleUiEvent(it) }
                .collect()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposeCompositions()
        // Clearing state makes updateUi treat the first emission after the view is recreated as
        // new, so visibility, the loading indicator, the agreement screen and the overlay are
        // applied again instead of being skipped as equal.
        state = null
    }

    /**
     * While the marketplace agreement is in the overlay, back cancels it through its callback and
     * consumes the press; otherwise the base class decides.
     */
    override fun onBackPressed(): Boolean {
        composeState.value.marketplaceAgreementState?.let {
            it.onCancelClick.invoke()
            return true
        }
        return super.onBackPressed()
    }

    private fun handleLoading(isLoading: Boolean) {
        L.d(TAG, "handleLoading:${isLoading}")
        // INVISIBLE rather than GONE keeps the progress bar's layout space.
        contentView.progressBar.visibility = if (isLoading) View.VISIBLE else View.INVISIBLE
    }

    private fun updateUi(state: UsTokenUiState) {
        val prevState = this.state
        this.state = state
        // The new instance is stored before the equality check. An equal state skips all the work
        // below, including the overlay reconciling.
        if (state == prevState) return
        composeState.value = composeState.value.copy(
            infoPriceSheetDisplayed = state.infoPriceSheetDisplayed,
            infoValueSheetDisplayed = state.infoValueSheetDisplayed
        )
        L.d(TAG, "updateUi")
        handleLoading(state.loading)
        // For example, loading with an empty token list hides the main view, while loading with
        // tokens already present keeps it visible under the progress bar.
        contentView.mainView.visibility = if (state.agreementUnaccepted || (state.loading && state.tokens.isEmpty())) View.INVISIBLE else View.VISIBLE
        // The agreement screen is pushed only when agreementState changes to a non-null value, so
        // repeated equal emissions do not push it twice. A change back to null does nothing here.
        if (state.agreementState != prevState?.agreementState) {
            state.agreementState?.let {
                navController?.presentUsTokenAgreement(it.content.orEmpty(), it.readOnly)
            }
        }
        // The legal menu opens on each change to a non-null legalState, including the first state
        // after the view is recreated.
        if (state.legalState != prevState?.legalState && state.legalState != null) {
            presentLegalBottomSheet()
        }
        // After both copies, showOrHideComposeView reconciles the overlay with all five fields
        // together.
        composeState.value = composeState.value.copy(
            marketplaceRequirementsState = state.marketplaceRequirementsAlertState,
            marketplaceAgreementState = state.marketplaceAgreementState
        )
        showOrHideComposeView()
    }

    private fun handleUiEvent(event: UsTokenUiEvent) {
        L.d(TAG, "handleUiEvent")
        // Event types not listed here are ignored.
        when (event) {
            UsTokenUiEvent.NavigateBack -> {
                activity?.onBackPressed()
            }
            UsTokenUiEvent.OnNavigateToMarketplace -> {
                navigateToMarketplace()
            }
            UsTokenUiEvent.NavigateToTransfer -> {
                navigateToTransfer()
            }
            is UsTokenUiEvent.OnNavigateToExternalBrowser -> {
                requireContext().openUrlInBrowser(event.url)
            }
            UsTokenUiEvent.NavigateToRegistry -> {
                onTokenRegistryClick()
            }
            UsTokenUiEvent.NavigateToEvents -> {
                onEventsClick()
            }
            UsTokenUiEvent.NavigateToNews -> {
                // The URL is read from the view model's current state, not from the last state
                // this fragment rendered.
                mainActivity?.navController?.navigateToUrl(viewModel.stateFlow.value.newsUrl)
            }
            UsTokenUiEvent.NavigateToFeedback -> {
                mainActivity?.navController?.navigateToLeaveFeedback()
            }
            UsTokenUiEvent.NavigateToFaq -> {
                mainActivity?.navController?.navigateToUrl(viewModel.stateFlow.value.faqUrl)
            }
            UsTokenUiEvent.NavigateToOnboarding -> {
                mainActivity?.showTokenOnboardingOverlay(true)
            }
            else -> Unit
        }
    }

    private fun onEventsClick() {
        // With no events URL, the return exits early and nothing is navigated.
        mainActivity?.navController?.navigateToUrl(viewModel.stateFlow.value.eventsUrl ?: return)
    }

    private fun onTokenRegistryClick() {
        val tokenRegistryUrl = viewModel.stateFlow.value.tokenRegistryUrl ?: return
        requireContext().openUrlInBrowser(tokenRegistryUrl)
    }

    /**
     * The menu item ids must match the strings handled under "args.bs_menu_request_id" in
     * onFragmentResult.
     */
    private fun presentLegalBottomSheet() = with(requireContext()) {
        val items = listOf(
            MenuItem("terms", R.drawable.ic_web, getString(R.string.tokens_agreement_sheet_terms_button_title)),
            MenuItem("privacy", R.drawable.ic_web, getString(R.string.tokens_action_privacy_policy)),
            MenuItem("token_life_terms", R.drawable.ic_web, getString(R.string.tokens_agreement_sheet_token_life_terms_button_title)),
        )
        mainActivity?.navController?.presentBottomSheetMenu(items)
    }

    private fun navigateToMarketplace() {
        mainActivity?.navController?.navigateToUsTokenMarketplace()
    }

    private fun navigateToTransfer() {
        // The overlay is cleared before navigating, so no alert or sheet is still shown when the
        // transfer screen opens.
        hideComposeView()
        mainActivity?.navController?.navigateToUsTokenTransfer()
    }

    /**
     * Each result is matched to a callback in the view model's current state. If the matching
     * sub-state is already null, the result is dropped, and any unknown action string is ignored.
     */
    override fun onFragmentResult(requestKey: String, bundle: Bundle) {
        L.d(TAG, "onFragmentResult[key:${requestKey}][result:${bundle}]")
        when (requestKey) {
            "args.us_token_agreement_request_id" -> {
                val result = viewModel.stateFlow.value.agreementState ?: return
                when (UsTokenAgreementFragment.fromBundle(bundle)) {
                    "args.action_close" -> {
                        result.onCloseClick.invoke()
                    }
                    "args.action_collect" -> {
                        result.onCollectClick.invoke()
                    }
                }
            }
            "args.bs_menu_request_id" -> {
                val result = viewModel.stateFlow.value.legalState ?: return
                when (BottomSheetMenuFragment.fromBundle(bundle)) {
                    "terms" -> {
                       // Terms opens its URL here and then closes the sheet. The other items leave
                       // the handling to the view model's callbacks.
                       requireContext().openUrlInBrowser(result.termsUrl)
                        result.onCloseClick.invoke()
                    }
                    "token_life_terms" -> {
                        result.onTokenLifeTermsClick.invoke()
                    }
                    "privacy" -> {
                        result.onPrivacyClick.invoke()
                    }
                    "args.result_close" -> {
                        result.onCloseClick.invoke()
                    }
                }
            }
        }
    }

    private fun showOrHideComposeView() {
        // The overlay is needed while any of the five fields is set. It is rebuilt only when
        // currently GONE, because a visible overlay already recomposes from composeState.
        // Otherwise it is hidden and its content dropped.
        if (composeState.value.infoPriceSheetDisplayed ||
            composeState.value.infoValueSheetDisplayed ||
            composeState.value.transferRequirementsState != null ||
            composeState.value.marketplaceRequirementsState != null ||
            composeState.value.marketplaceAgreementState != null) {
            if (contentView.composeView.visibility == View.GONE) {
                showComposeView()
            }
        } else {
            hideComposeView()
        }
    }

    private fun showComposeView() {
        // The content reads composeState.value, so later copies recompose it without another
        // setContent. Several alerts and sheets can be composed at once.
        contentView.composeView.setContent {
            ForusTheme {
                composeState.value.transferRequirementsState?.let {
                    // OK first clears the transfer requirements and reconciles the overlay, which
                    // hides it if nothing else is set, and only then calls the confirm callback.
                    UsTokenTransferRequirementsAlert(
                        requirements = it.requirements,
                        onOkClick = {
                            composeState.value = composeState.value.copy(
                                transferRequirementsState = null
                            )
                            showOrHideComposeView()
                            it.onConfirmClick.invoke()
                        }
                    )
                }
                composeState.value.marketplaceRequirementsState?.let {
                    MarketplaceRequirementsAlert(
                        state = it
                    )
                }
                composeState.value.marketplaceAgreementState?.let {
                    MarketplaceAgreementScreen(
                        state = it
                    )
                }
                if (composeState.value.infoPriceSheetDisplayed) {
                    PortfolioInfoModalBottomSheet(
                        title = stringResource(R.string.tokens_portfolio_price_info_title),
                        description = stringResource(R.string.tokens_portfolio_price_info_description),
                        onDismissRequest = viewModel.stateFlow.value.onInfoPriceSheetDismiss
                    )
                }
                if (composeState.value.infoValueSheetDisplayed) {
                    PortfolioInfoModalBottomSheet(
                        title = stringResource(R.string.tokens_portfolio_value_info_title),
                        description = stringResource(R.string.tokens_portfolio_value_info_description),
                        onDismissRequest = viewModel.stateFlow.value.onInfoValueSheetDismiss
                    )
                }
            }
        }
        contentView.composeView.visibility = View.VISIBLE
    }

    private fun hideComposeView() {
        // Setting empty content drops whatever alerts and sheets were composed. GONE marks the
        // overlay for a full rebuild on the next show.
        contentView.composeView.setContent {

        }
        contentView.composeView.visibility = View.GONE
    }

    /**
     * Only the overlay-related slice of UsTokenUiState. It is compared and copied field by field
     * in updateUi and showOrHideComposeView.
     */
    data class ComposeState(
        val infoPriceSheetDisplayed: Boolean = false,
        val infoValueSheetDisplayed: Boolean = false,
        val transferRequirementsState: UsTokenTransferRequirementsUiState? = null,
        val marketplaceRequirementsState: MarketplaceRequirementsAlertState? = null,
        val marketplaceAgreementState: MarketplaceAgreementUiState? = null
    )

    /**
     * These keys must match the strings handled in onFragmentResult.
     */
    override val fragmentResultKeys: List<String> =
        listOf("args.us_token_agreement_request_id", "args.bs_menu_request_id")

    companion object {
        private const val TAG = "UsTokenFragment"

        fun create() : UsTokenFragment {
            return UsTokenFragment()
        }
    }
}
