/*
 * Drives the token screen's state and its one-shot navigation events. Token details stream in from
 * getTokensDetails. Each new value becomes display text and a copy of the UsTokenUiState held in
 * mStateFlow; in the full version this first checks for a pending agreement. User actions arrive
 * through callback lambdas stored in the state itself. They either edit that state (sheets,
 * alerts, loading) or queue events on a buffered channel exposed as eventFlow. Agreement changes
 * go through changeAgreementStatus and then force a details refresh, which comes back into
 * updateState through the same observed stream.
 */
package com.quasavio.ee.shared.us_token.presentation

import co.touchlab.kermit.Logger

import com.quasavio.ee.shared.account.domain.use_case.AccountAnalyticsUseCase
import com.quasavio.ee.shared.account.domain.use_case.ChangeAgreementAcceptedStatus
import com.quasavio.ee.shared.account.domain.use_case.ChangeAgreementAcceptedStatus.Params
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.core.util.formatPrice
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.us_token.domain.UsTokenConstants
import com.quasavio.ee.shared.us_token.domain.model.UsTokenAgreement
import com.quasavio.ee.shared.us_token.domain.model.UsTokenConfig
import com.quasavio.ee.shared.us_token.domain.model.UsTokensDetails
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceAgreement
import com.quasavio.ee.shared.us_token.domain.use_case.ForceRefreshUsTokensDetails
import com.quasavio.ee.shared.us_token.domain.use_case.GetUnacceptedUsTokenAgreement
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokenAgreement
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokenConfig
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokensDetailsFlow
import com.quasavio.ee.shared.us_token.domain.use_case.ToggleCollectingUseCase
import com.quasavio.ee.shared.us_token.domain.use_case.UsTokenAnalyticsUseCase
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetMarketplaceAgreement
import com.quasavio.ee.shared.us_token.presentation.marketplace.agreement.MarketplaceAgreementUiState
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceRequirement
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceRequirementsAlertState
import com.quasavio.ee.shared.us_token.util.UsTokenEventsUrlUtil

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * partnerPhoneNumber is not stored; it only builds the events and registry URLs of the initial
 * state. getUsTokenConfig is called once, and languageCode later picks which Token Life terms
 * document opens.
 */
class UsTokenViewModelImpl(
    partnerPhoneNumber: String,
    getUsTokenConfig: GetUsTokenConfig,
    private val getUnacceptedAgreement: GetUnacceptedUsTokenAgreement,
    private val getMarketplaceAgreement: GetMarketplaceAgreement,
    private val getTokensDetails: GetUsTokensDetailsFlow,
    val toggleCollectingUseCase: ToggleCollectingUseCase,
    val forceRefreshTokensDetails: ForceRefreshUsTokensDetails,
    val changeAgreementStatus: ChangeAgreementAcceptedStatus,
    val getAgreement: GetUsTokenAgreement,
    private val errorManager: ErrorManager,
    val accountAnalytics: AccountAnalyticsUseCase,
    val usTokenAnalytics: UsTokenAnalyticsUseCase,
    private val languageCode: String,
    val log: Logger,
) : UsTokenViewModel() {

    /**
     * Read a single time at construction, so limitedVersion, billboardEnabled and the price
     * visibility flags stay fixed for the lifetime of this instance.
     */
    private val config: UsTokenConfig = getUsTokenConfig()

    /**
     * Initial state: only the URLs and config flags are set, and every other field keeps its
     * UsTokenUiState default until updateState runs. Each callback is a lambda that calls back
     * into this instance.
     */
    val mStateFlow = MutableStateFlow(
        UsTokenUiState(
            limitedVersion = config.limitedVersion,
            billboardEnabled = config.billboardEnabled,
            eventsUrl = UsTokenEventsUrlUtil.phoneNumberToEventsUrl(partnerPhoneNumber),
            tokenRegistryUrl = UsTokenConstants.tokenRegistryUrl(partnerPhoneNumber),

            onLegalClick = { onLegalClick() },
            onRegistryClick = { onRegistryClick() },
            onEventsClick = { onEventsClick() },
            onNewsClick = { onNewsClick() },
            onFeedbackClick = { onFeedbackClick() },
            onRegistrationClick = { onRegistrationClick() },
            onFaqClick = { onFaqClick() },
            onInfoPriceSheetDismiss = { dismissInfoPriceSheet() },
            onInfoValueSheetDismiss = { dismissInfoValueSheet() },
            onInfoPriceClick = { displayInfoPriceSheet() },
            onInfoValueClick = { displayInfoValueSheet() },
            onMarketplaceClick = { onMarketplaceClick() },
            onToggleCollecting = { toggleCollecting(it) },
        )
    )

    /**
     * BUFFERED capacity lets sendEvent queue events while no collector is active, and
     * receiveAsFlow below hands each event to a single collector instead of replaying it.
     */
    private val eventChannel = Channel<UsTokenUiEvent>(Channel.BUFFERED)

    override val stateFlow: CommonStateFlow<UsTokenUiState> = mStateFlow.cStateFlow()
    override val eventFlow: CommonFlow<UsTokenUiEvent> = eventChannel.receiveAsFlow().cFlow()
    /**
     * Holds the coroutine applying the latest details; updateState cancels it before starting
     * another, so an older emission cannot finish after a newer one.
     */
    private var loadDataJob: Job? = null
    /**
     * Shared by the load and accept marketplace agreement flows. While it is active both entry
     * points return early, so repeated taps start at most one request.
     */
    private var marketplaceAgreementJob: Job? = null

    /**
     * Guard used by toggleCollecting and onAgreementCollectClick to reject taps while a request
     * runs.
     */
    private val isLoading: Boolean get() = stateFlow.value.loading

    /**
     * Cache of the full agreement for the read-only privacy view. updateState resets it to null
     * for each new details value, so the next privacy click loads it again.
     */
    var agreement: UsTokenAgreement? = null

    init {
        // Starts collecting details as soon as the instance exists; the collection runs in scope.
        observeUsTokensDetails()
    }

    /**
     * Null details are dropped, so the screen keeps its last data instead of being cleared; every
     * non-null value goes to updateState.
     */
    private fun observeUsTokensDetails() {
        getTokensDetails()
            .filterNotNull()
            .onEach { updateState(it) }
            .launchIn(scope)
    }

    internal fun displayInfoPriceSheet() {
        // update may rerun its lambda when the state changed concurrently, so the log line inside
        // can repeat; the same holds for the other sheet toggles below.
        mStateFlow.update {
            log.i { "Display info price sheet." }

            it.copy(infoPriceSheetDisplayed = true)
        }
    }

    internal fun dismissInfoPriceSheet() {
        mStateFlow.update {
            log.i { "Dismiss info price sheet." }

            it.copy(infoPriceSheetDisplayed = false)
        }
    }

    internal fun displayInfoValueSheet() {
        mStateFlow.update {
            log.i { "Display info value sheet." }

            it.copy(infoValueSheetDisplayed = true)
        }
    }

    internal fun dismissInfoValueSheet() {
        mStateFlow.update {
            log.i { "Dismiss info value sheet." }

            it.copy(infoValueSheetDisplayed = false)
        }
    }

    /**
     * Switches collecting on or off. Nothing happens in the limited version, while loading, when
     * collect equals the current value, or when data or its agreementId is missing. Example:
     * isCollecting false, collect true, not loading, agreementId present, so a request starts.
     */
    internal fun toggleCollecting(collect: Boolean) {
        log.i { "user toggled collecting: ${stateFlow.value.isCollecting} -> $collect" }
        if (config.limitedVersion) return
        if (isLoading) return
        if (collect == stateFlow.value.isCollecting) return
        val data = stateFlow.value.data ?: return
        val agreementId = data.agreementId ?: return
        // Set before launching, so a second toggle during the request is rejected by the isLoading
        // check.
        updateLoadingState(true)
        scope.launch {
            val params = Params(
                agreementId = agreementId,
                accepted = collect
            )
            // Kept so the switch can return to its old value if the agreement sheet must be shown
            // first.
            val prevCollecting = stateFlow.value.isCollecting
            if (collect) {
                // an unaccepted agreement has to be shown before collecting can be enabled
                getUnacceptedAgreement()
                    .onSuccess {
                        // A null result means no agreement is pending; control leaves onSuccess
                        // and falls through to changeAgreementStatus below. A non-null result
                        // stops the toggle.
                        val updatedAgreement = it ?: return@onSuccess
                        mStateFlow.update {
                            // isCollecting returns to prevCollecting and version grows by one, so
                            // observers get a distinct state although collecting is unchanged.
                            // agreementUnaccepted makes closing the sheet navigate back.
                            it.copy(
                                loading = false,
                                isCollecting = prevCollecting,
                                version = it.version + 1,
                                agreementUnaccepted = true
                            )
                        }
                        // Opens the editable sheet; accepting it goes through
                        // onAgreementCollectClick, which performs the status change this toggle
                        // skipped.
                        updateStateWithAgreement(updatedAgreement.content, readOnly = false)
                        // onSuccess and onFailure are inline, so this return leaves the whole
                        // coroutine and changeAgreementStatus is never reached.
                        return@launch
                    }
                    .onFailure {
                        handleException(it, "could not change collecting us tokens status!")
                        updateLoadingState(false)
                        return@launch
                    }
            }
            // Reached when turning collecting off, or when turning it on with no pending
            // agreement; params.accepted equals collect.
            changeAgreementStatus(params)
                .onSuccess {
                    log.d { "send analytics user update, token terms accepted = ${params.accepted}" }
                    accountAnalytics.changeTokenTermsAccepted(params.accepted)
                    usTokenAnalytics.sendTokensToggledEvent(
                        params.accepted,
                        stateFlow.value.data?.totalAmount
                    )
                    // Loading is cleared and collecting is set from the requested value. The
                    // forced refresh below then reaches updateState through the observed stream.
                    mStateFlow.update { it.copy(loading = false, isCollecting = params.accepted) }
                    toggleCollectingUseCase(params.accepted)
                    forceRefreshTokensDetails()
                }
                .onFailure {
                    handleException(it, "could not change collecting us tokens status!")
                    // Only loading is reset, so isCollecting keeps its previous value and the
                    // switch shows the old state.
                    updateLoadingState(false)
                }
        }
    }

    /**
     * Accepts the agreement from the editable sheet, always with accepted = true. It has the same
     * guards as toggleCollecting, minus the equality check, and it also ignores read-only sheets
     * opened from the privacy link.
     */
    internal fun onAgreementCollectClick() {
        log.i { "user clicked collect on agreement sheet" }
        if (config.limitedVersion) return
        if (isLoading) return
        if (stateFlow.value.agreementState?.readOnly == true) return
        val data = stateFlow.value.data ?: return
        val agreementId = data.agreementId ?: return
        updateLoadingState(true)
        scope.launch {
            val params = Params(
                agreementId = agreementId,
                accepted = true
            )
            changeAgreementStatus(params)
                .onSuccess {
                    accountAnalytics.changeTokenTermsAccepted(params.accepted)
                    // Clearing agreementState closes the sheet, and agreementUnaccepted false
                    // keeps onAgreementCloseClick from navigating back afterwards.
                    mStateFlow.update {
                        it.copy(
                            loading = false,
                            isCollecting = params.accepted,
                            agreementUnaccepted = false,
                            agreementState = null
                        )
                    }
                    toggleCollectingUseCase(params.accepted)
                    forceRefreshTokensDetails()
                }
                .onFailure {
                    handleException(it, "could not change collecting us tokens status!")
                    updateLoadingState(false)
                }
        }
    }

    /**
     * Closing hides the sheet in every case. A user who closes a still-pending agreement also gets
     * NavigateBack, while closing a read-only or accepted one only hides it.
     */
    internal fun onAgreementCloseClick() {
        log.i { "user closed agreement sheet" }
        mStateFlow.update {
            it.copy(agreementState = null)
        }
        if (stateFlow.value.agreementUnaccepted) {
            sendEvent(UsTokenUiEvent.NavigateBack)
        }
    }

    /**
     * languageCode "et" selects the ET document and any other value the EN one; the legal sheet is
     * closed afterwards.
     */
    internal fun onTokenLifeTermsClick() {
        log.i { "user clicked on Token Life terms" }
        sendEvent(
            UsTokenUiEvent.OnNavigateToExternalBrowser(
                url = if (languageCode == "et") TOKEN_LIFE_TERMS_URL_ET else TOKEN_LIFE_TERMS_URL_EN
            )
        )
        closeLegalBottomSheet()
    }

    internal fun onLegalPrivacyPolicyClick() {
        log.i { "user clicked privacy policy on legal sheet" }
        // The legal sheet closes first; without an agreementId nothing else is shown.
        mStateFlow.update { it.copy(legalState = null) }
        val agreementId = stateFlow.value.data?.agreementId ?: return
        val content = agreement?.content
        scope.launch {
            // the agreement is loaded only when it is not known yet
            if (content != null) {
                updateStateWithAgreement(content, readOnly = true)
                return@launch
            }
            // The result is cached in agreement even when null, and a null result opens the sheet
            // with null content.
            getAgreement(agreementId)
                .onSuccess {
                    agreement = it
                    updateStateWithAgreement(it?.content, readOnly = true)
                }
                .onFailure {
                    handleException(it, "could not load us token agreement!")
                }
        }
    }

    /**
     * Opens the legal sheet, whose callbacks lead to the Token Life terms, the read-only agreement
     * or closing.
     */
    internal fun onLegalClick() {
        log.i { "user clicked legal" }
        mStateFlow.update {
            it.copy(
                legalState = UsTokenLegalUiState(
                    termsUrl = "https://token.ustoken.example/us-token-rights-agreement.pdf",
                    onPrivacyClick = { onLegalPrivacyPolicyClick() },
                    onTokenLifeTermsClick = { onTokenLifeTermsClick() },
                    onCloseClick = { closeLegalBottomSheet() }
                )
            )
        }
    }

    internal fun closeLegalBottomSheet() {
        mStateFlow.update {
            log.i { "Close legal bottom sheet." }

            it.copy(legalState = null)
        }
    }

    /**
     * This and the following click handlers only queue an event; whoever collects eventFlow
     * performs the navigation.
     */
    internal fun onRegistryClick() {
        sendEvent(UsTokenUiEvent.NavigateToRegistry)
    }

    internal fun onEventsClick() {
        sendEvent(UsTokenUiEvent.NavigateToEvents)
    }

    internal fun onNewsClick() {
        sendEvent(UsTokenUiEvent.NavigateToNews)
    }

    internal fun onFeedbackClick() {
        sendEvent(UsTokenUiEvent.NavigateToFeedback)
    }

    internal fun onRegistrationClick() {
        sendEvent(UsTokenUiEvent.NavigateToOnboarding)
    }

    internal fun onFaqClick() {
        sendEvent(UsTokenUiEvent.NavigateToFaq)
    }

    /**
     * marketplaceAllowed is checked first, so a user without access sees the requirements alert
     * even with the agreement accepted. Allowed but not accepted loads the agreement; allowed and
     * accepted navigates directly. Before the first details arrive nothing happens.
     */
    internal fun onMarketplaceClick() {
        val data = stateFlow.value.data ?: return

        log.i { "Marketplace clicked." }

        when {
            !data.marketplaceAllowed -> { showMarketplaceRequirementsAlert() }
            !data.marketplaceAgreementAccepted -> { presentMarketplaceAgreementOrNavigateToMarketplace() }
            else -> { navigateToMarketplace() }
        }
    }

    /**
     * The analytics event carries the current collecting flag and total amount and is sent before
     * the navigation event is queued.
     */
    private fun navigateToMarketplace() {
        log.i { "Navigate to marketplace." }

        val collecting = stateFlow.value.isCollecting
        val amount = stateFlow.value.data?.totalAmount

        usTokenAnalytics.sendMarketplaceOpenedEvent(collecting, amount)
        sendEvent(UsTokenUiEvent.OnNavigateToMarketplace)
    }

    /**
     * Loads the marketplace agreement with the screen loading flag set. A null agreement means
     * nothing needs accepting, so the user goes straight to the marketplace. A failure is only
     * pushed to errorManager. Loading is cleared after either branch.
     */
    private fun presentMarketplaceAgreementOrNavigateToMarketplace() {
        if (marketplaceAgreementJob?.isActive == true) return

        marketplaceAgreementJob = scope.launch {
            log.i { "Load marketplace agreement." }

            updateLoadingState(true)

            val result = getMarketplaceAgreement()

            result.onSuccess { agreement ->
                log.i { "Load marketplace agreement succeeded. Id: ${agreement?.id}." }

                if (agreement == null) {
                    navigateToMarketplace()
                } else {
                    presentMarketplaceAgreement(agreement)
                }
            }
            result.onFailure { error ->
                log.e { "Load marketplace agreement failed. Error: ${error.message}" }

                errorManager.pushError(error)
            }

            updateLoadingState(false)
        }
    }

    /**
     * A missing title becomes an empty string; both buttons capture this agreement instance.
     */
    private fun presentMarketplaceAgreement(agreement: MarketplaceAgreement) {
        mStateFlow.update {
            log.i { "Present marketplace agreement." }

            it.copy(
                marketplaceAgreementState = MarketplaceAgreementUiState(
                    title = agreement.title ?: "",
                    content = agreement.content,
                    onAcceptClick = { acceptMarketplaceAgreementAndNavigateToMarketplace(agreement) },
                    onCancelClick = { dismissMarketplaceAgreement() }
                )
            )
        }
    }

    /**
     * Accepts with the marketplace agreement's own id through the same changeAgreementStatus used
     * for the token agreement, and toggles the sheet's loading flag rather than the screen's.
     */
    private fun acceptMarketplaceAgreementAndNavigateToMarketplace(agreement: MarketplaceAgreement) {
        if (marketplaceAgreementJob?.isActive == true) return

        marketplaceAgreementJob = scope.launch {
            log.i { "Accept marketplace agreement." }

            updateMarketplaceAgreementLoading(true)

            val result = changeAgreementStatus(Params(agreementId = agreement.id, accepted = true))

            result.onSuccess {
                log.i { "Accept marketplace agreement succeeded." }

                // On success the sheet closes, details are refreshed, and navigation happens
                // immediately without waiting for the refresh.
                dismissMarketplaceAgreement()
                forceRefreshTokensDetails()
                navigateToMarketplace()
            }
            result.onFailure { error ->
                log.e { "Accept marketplace agreement failed. Error: ${error.message}" }

                errorManager.pushError(error)
                // The sheet stays open on failure; only its loading flag is reset, so accept can
                // be pressed again.
                updateMarketplaceAgreementLoading(false)
            }
        }
    }

    /**
     * When no sheet is shown marketplaceAgreementState stays null, so this never reopens it.
     */
    private fun updateMarketplaceAgreementLoading(loading: Boolean) {
        mStateFlow.update {
            log.i { "Update marketplace agreement loading. Loading: ${loading}." }

            it.copy(
                marketplaceAgreementState = it.marketplaceAgreementState?.copy(loading = loading)
            )
        }
    }

    internal fun dismissMarketplaceAgreement() {
        mStateFlow.update {
            log.i { "Dismiss marketplace agreement." }

            it.copy(marketplaceAgreementState = null)
        }
    }

    /**
     * Applies one details value. A running load is cancelled first, so with two quick emissions
     * only the second completes. Details equal to the current data are skipped, for example a
     * refresh that returns identical values.
     */
    internal fun updateState(details: UsTokensDetails) {
        when {
            loadDataJob?.isActive == true -> loadDataJob?.cancel()
        }
        loadDataJob = scope.launch {
            val previousData = stateFlow.value.data
            if (previousData == details) return@launch
            log.i { "loading data ..." }
            updateLoadingState(true)
            // Dropping the cached agreement makes the next privacy click fetch it again.
            agreement = null
            if (config.limitedVersion) {
                // light version
                updateUiStateLimitedVersion(details)
                updateLoadingState(false)
            } else {
                // full version
                // load token agreement
                getUnacceptedAgreement()
                    .onSuccess {
                        updateUiStateFullVersion(details = details, unacceptedAgreement = it)
                    }
                    .onFailure { throwable ->
                        handleException(throwable, message = "could not load us token data!")
                    }
                updateLoadingState(false)
            }
        }
    }

    /**
     * Only the loading flag changes; every other field is carried over from the current state.
     */
    internal fun updateLoadingState(loading: Boolean) {
        log.i { "updating loading state to $loading" }
        mStateFlow.update {
            it.copy(loading = loading)
        }
    }

    /**
     * Null when averagePrice is missing. The currency symbol is preferred over the code and
     * appended without a space to a two-decimal price: if formatPrice yields "12.50" and the
     * symbol is "€", the result is "12.50€".
     */
    private fun makeAveragePriceText(details: UsTokensDetails): String? {
        return details.averagePrice?.let {
            val currencyText = details.currency.symbol ?: details.currency.code
            val averagePriceText = it.formatPrice(2, false)
            averagePriceText + currencyText
        }
    }

    /**
     * Same formatting as makeAveragePriceText, applied to totalValue.
     */
    private fun makeTotalValueText(details: UsTokensDetails): String? {
        return details.totalValue?.let {
            val currencyText = details.currency.symbol ?: details.currency.code
            val averagePriceText = it.formatPrice(2, false)
            averagePriceText + currencyText
        }
    }

    /**
     * Forces billboardEnabled false and limitedVersion true whatever the config says, and closes
     * the agreement and legal sheets. Each price text becomes null when its config flag is off.
     */
    private fun updateUiStateLimitedVersion(details: UsTokensDetails) {
        mStateFlow.update {
            val totalTokensText = UsTokenUiState.formattedTokens(details.totalAmount, true)
            val nextTokenProgress = details.nextTokenProgress
            val averagePriceText = makeAveragePriceText(details).takeIf { config.showAverageTokenPrice }
            val totalValueText = makeTotalValueText(details).takeIf { config.showPortfolioPrice }
            it.copy(
                billboardEnabled = false,
                limitedVersion = true,
                tokens = totalTokensText,
                progress = nextTokenProgress,
                averagePrice = averagePriceText,
                totalValue = totalValueText,
                data = details,
                isCollecting = details.collectingEnabled,
                showRegistrationButton = details.showRegistrationButton,
                agreementState = null,
                legalState = null
            )
        }
    }

    /**
     * Keeps the configured billboard setting and any open sheets. agreementUnaccepted follows
     * whether a pending agreement was found, and a pending one opens the editable sheet straight
     * away.
     */
    private fun updateUiStateFullVersion(
        details: UsTokensDetails,
        unacceptedAgreement: UsTokenAgreement?
    ) {
        mStateFlow.update {
            val totalTokensText = UsTokenUiState.formattedTokens(details.totalAmount, true)
            val nextTokenProgress = details.nextTokenProgress
            val averagePriceText = makeAveragePriceText(details).takeIf { config.showAverageTokenPrice }
            val totalValueText = makeTotalValueText(details).takeIf { config.showPortfolioPrice }
            it.copy(
                tokens = totalTokensText,
                progress = nextTokenProgress,
                averagePrice = averagePriceText,
                totalValue = totalValueText,
                data = details,
                agreementUnaccepted = unacceptedAgreement != null,
                isCollecting = details.collectingEnabled,
                showRegistrationButton = details.showRegistrationButton
            )
        }
        if (unacceptedAgreement != null) {
            updateStateWithAgreement(unacceptedAgreement.content, readOnly = false)
        }
    }

    /**
     * readOnly true is used for the privacy view and makes onAgreementCollectClick ignore the
     * collect button; false is used for pending agreements.
     */
    internal fun updateStateWithAgreement(
        content: String?,
        readOnly: Boolean
    ) {
        log.i { "updating state with a readOnly=${readOnly} agreement" }
        mStateFlow.update {
            it.copy(
                agreementState = UsTokenAgreementUiState(
                    content = content,
                    readOnly = readOnly,
                    termsUrl = "https://token.ustoken.example/us-token-rights-agreement.pdf",
                    onCollectClick = { onAgreementCollectClick() },
                    onCloseClick = { onAgreementCloseClick() }
                ),
            )
        }
    }

    /**
     * The requirement text gets the link text constant and the registry URL as named args, and a
     * missing registry URL becomes an empty link. OK hides the alert and forces a details refresh.
     */
    private fun showMarketplaceRequirementsAlert() {
        mStateFlow.update {
            val url = stateFlow.value.tokenRegistryUrl ?: ""

            it.copy(
                marketplaceRequirementsAlertState = MarketplaceRequirementsAlertState(
                    imageKey = "img_ustoken_koos",
                    title = uiTextResource("marketplace_req_registry_account_alert_title"),
                    requirements = listOf(
                        MarketplaceRequirement(
                            text = uiTextResource("marketplace_req_registry_account"),
                            args = mapOf(
                                LINK_TEXT to KOOS_IO,
                                LINK_VALUE to url
                            )
                        )
                    ),
                    primaryButtonText = uiTextResource("ok"),
                    onPrimaryClicked = {
                        hideMarketplaceRequirementsAlert()
                        forceRefreshTokensDetails()
                    }
                )
            )
        }
    }

    private fun hideMarketplaceRequirementsAlert() {
        mStateFlow.update {
            it.copy(marketplaceRequirementsAlertState = null)
        }
    }

    /**
     * Logs and forwards to errorManager only; callers reset loading themselves.
     */
    fun handleException(t: Throwable, message: String) {
        log.e { "$message: ${t.message}" }
        errorManager.pushError(t)
    }

    /**
     * Sending runs in its own coroutine, so callers never suspend, even from non-suspending UI
     * callbacks.
     */
    private fun sendEvent(event: UsTokenUiEvent) {
        log.i { "sending $event event" }
        scope.launch { eventChannel.send(event) }
    }

    /**
     * Terms documents for onTokenLifeTermsClick, plus the arg keys and link text used by the
     * requirements alert.
     */
    private companion object {
        const val TOKEN_LIFE_TERMS_URL_EN = "https://storage.googleapis.com/storage-app/doc/us-token-rights-agreement-en.pdf"
        const val TOKEN_LIFE_TERMS_URL_ET = "https://storage.googleapis.com/storage-app/doc/us-token-rights-agreement-ee.pdf"

        const val LINK_TEXT = "link_text"
        const val LINK_VALUE = "link_value"

        const val KOOS_IO = "koos.io"
    }
}
