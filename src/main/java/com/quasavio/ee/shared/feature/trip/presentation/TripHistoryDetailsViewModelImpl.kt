/*
 * Shows the details of one past trip and handles its actions: emailing the receipt, calling the
 * driver, rating, deleting and tipping. The screen reads a single state flow, and one-shot events
 * arrive on a separate stream. Construction starts loadData, which fetches the details by id,
 * attaches click handlers through withListeners and publishes them. It may then create a tips view
 * model whose state is copied into the UI state. Rating and deletion run on appScope, so they keep
 * running after this view model's own scope ends. Rating finishes with refreshSilent, which
 * reloads the history and then the details.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.message.InAppMessage
import com.quasavio.ee.shared.core.domain.message.InAppMessageManager
import com.quasavio.ee.shared.core.presentation.alert.AlertUiState
import com.quasavio.ee.shared.core.util.getCurrentLocalDateTime
import com.quasavio.ee.shared.core.util.millisUntil
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.feature.trip.domain.use_case.DeleteHistoryTrip
import com.quasavio.ee.shared.feature.trip.domain.use_case.GetTripHistory
import com.quasavio.ee.shared.feature.trip.domain.use_case.GetTripHistoryDetails
import com.quasavio.ee.shared.feature.trip.domain.use_case.RateTrip
import com.quasavio.ee.shared.feature.trip.domain.use_case.SendTripReceiptToEmail
import com.quasavio.ee.shared.trip.domain.use_case.TripAnalyticsUseCase
import com.quasavio.ee.shared.trip.presentation.tips.TipsConfig
import com.quasavio.ee.shared.trip.presentation.tips.TipsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDateTime
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * Two GetTripHistory instances exist: getTripHistory comes from the constructor and is used by
 * deleteTrip, while getHistory comes from Koin and is used by refreshSilent.
 */
class TripHistoryDetailsViewModelImpl(
    override val id: Long,
    private val deleteHistoryTrip: DeleteHistoryTrip,
    private val getTripHistory: GetTripHistory,
    private val inAppMessageManager: InAppMessageManager,
    private val errorManager: ErrorManager,
    private val appScope: CoroutineScope,
) : TripHistoryDetailsViewModel(), KoinComponent {

    private val getHistory: GetTripHistory by inject()

    private val getHistoryDetails: GetTripHistoryDetails by inject()

    private val sendReceiptToEmail: SendTripReceiptToEmail by inject()

    private val rateTrip: RateTrip by inject()

    private val analytics: TripAnalyticsUseCase by inject()

    /**
     * The logger is resolved from Koin with the tag passed as its parameter.
     */
    private val log: Logger by inject{
        parametersOf("TripHistoryDetailsViewModel")
    }

    /**
     * onDeleteTripClick is bound in the initial state, so deleting works even before the details
     * have loaded.
     */
    private val mStateFlow = MutableStateFlow(TripHistoryDetailsUiState(
        onDeleteTripClick = this::showDeleteTripAlert
    ))
    override val stateFlow: CommonStateFlow<TripHistoryDetailsUiState> = mStateFlow.cStateFlow()

    /**
     * With a buffered channel, events sent before the UI starts collecting are held, and send
     * suspends only when the buffer is full. Because receiveAsFlow is used, each event goes to
     * only one collector.
     */
    private val eventChannel = Channel<TripHistoryDetailsUiEvent>(Channel.BUFFERED)
    override val eventFlow = eventChannel.receiveAsFlow().cFlow()

    /**
     * Kept so that a new rating cancels a rating request that is still pending.
     */
    private var rateTripJob: Job? = null

    /**
     * Kept so that only one silent refresh runs at a time; each new call cancels the previous one.
     */
    private var refreshJob: Job? = null

    private var tipsViewModel: TipsViewModel? = null
    private var observeTipsJob: Job? = null

    init {
        loadData()
    }

    /**
     * Never touches the loading flag. The details are reloaded only if getHistory succeeds, and a
     * failure at either step is only logged, so the details already shown stay in place.
     */
    override fun refreshSilent() {
        refreshJob?.cancel()
        refreshJob = scope.launch {
            getHistory().onSuccess {
                getHistoryDetails(id).onSuccess { model ->
                    mStateFlow.update { it.copy(
                        details = model.withListeners()
                    ) }
                }.onFailure { e ->
                    log.e("failed to load trip history: ${e.message}")
                }
            }.onFailure { e ->
                log.e("failed to load trip history: ${e.message}")
            }
        }
    }

    private fun loadData() {
        scope.launch {
            mStateFlow.update { it.copy(loading = true) }
            // Every model is passed through withListeners before it is stored. Otherwise the
            // published details would not carry this view model's click handlers.
            getHistoryDetails(id).onSuccess { model ->
                mStateFlow.update { it.copy(
                    loading = false,
                    details = model.withListeners()
                ) }
                // Tips are considered only when the details load successfully.
                maybeShowTips(model.tippingAllowedUntil, model.tipsAmount, model.currencyCode)
            }.onFailure { e ->
                log.e("failed to load trip history details: ${e.message}")
            }
            // Clears the loading flag on the failure path. On success it is already false, so the
            // state object is returned unchanged.
            mStateFlow.update { if (it.loading) it.copy(loading = false) else it }
        }
    }

    private fun startLoading() {
        mStateFlow.update { it.copy(loading = true) }
    }

    private fun finishLoading() {
        mStateFlow.update { it.copy(loading = false) }
    }

    override fun setDriverFavorite(favorite: Boolean) {
        mStateFlow.update { uiState ->
            uiState.copy(details = uiState.details?.copy(driverFavorite = favorite))
        }
    }

    /**
     * Binds the receipt, call and rate callbacks of this instance to a copy of the model. Both
     * loadData and refreshSilent apply it to each model they fetch.
     */
    private fun TripHistoryDetailsUiModel.withListeners(): TripHistoryDetailsUiModel =
        copy(
            onReceiptClick = ::onReceiptClick,
            onCallClick = ::onCallDriverClick,
            onRate = ::onRateClick,
        )

    internal fun onReceiptClick() {
        log.i("onReceiptClick")

        scope.launch {
            startLoading()
            sendReceiptToEmail(id).onSuccess {
                log.i("receipt sent successfully")
                inAppMessageManager.pushMessage(InAppMessage.SnackBar(message = uiTextResource("trip_details_receipt_sent")))
            }.onFailure {
                log.e("failed to send trip receipt: ${it.message}")
                inAppMessageManager.pushMessage(InAppMessage.SnackBar(message = uiTextResource("forus_default_alert_message")))
            }
            // Runs after either outcome, so the loading indicator is cleared whether or not
            // sending succeeded.
            finishLoading()
        }
    }

    internal fun onCallDriverClick() {
        log.i("onCallDriverClick")

        // If the details have not loaded or there is no phone number, no event is sent.
        stateFlow.value.details?.driverPhoneNumber?.let {
            sendEvent(TripHistoryDetailsUiEvent.OnCallDriver(it))
        }
    }

    internal fun onRateClick(rating: Int) {
        // The rating is always sent with a null comment.
        val message: String? = null
        val canRate = stateFlow.value.details?.ratingAllowed
        log.i("onRateClick[stars:$rating][message:$message][canRate:$canRate]")

        // A null canRate, for example before the details load, also returns without rating.
        if (canRate != true) return

        rateTripJob?.cancel()
        // Cancels any refresh in progress, so stale details cannot overwrite the optimistic rating
        // below.
        refreshJob?.cancel()

        // Shows the chosen stars immediately, before the server answers.
        mStateFlow.update { it.copy(details = it.details?.copy(
            rating = rating
        )) }

        // Runs on appScope, so the request still finishes if the screen closes.
        rateTripJob = appScope.launch {
            RateTrip.Params(
                tripId = id,
                rating = rating,
                comment = message
            ).let {
                rateTrip(it)
            }.onSuccess {
                analytics.sendRatingEvents(rating)
            }.onFailure { e ->
                log.e("failed to rate trip: ${e.message}")
            }

            // Refreshes after both success and failure, replacing the optimistic rating with
            // whatever the server now reports.
            refreshSilent()
        }
    }

    private fun maybeShowTips(tippingAllowedUntil: LocalDateTime?, amount: Float?, currencyCode: String?) {
        val tipsAllowed = amount ?: 0f
        val tipsAllowedUntilMs = tippingAllowedUntil?.let { getCurrentLocalDateTime().millisUntil(it) }
        // Example: amount is null and tipping is allowed for ten more minutes. tipsAllowed is then
        // 0f and the time left is 600000 ms, which is above zero, so tips are created with amount
        // 0. If both inputs are null, both checks fail and nothing is created.
        if (tipsAllowed > 0f || (tipsAllowedUntilMs ?: 0) > 0) {
            createTipsViewModel(
                tipsAllowed = tipsAllowed,
                currencyCode = currencyCode
            )
        }
    }

    private fun createTipsViewModel(
        tipsAllowed: Float,
        currencyCode: String?
    ) {
        val tipsConfig = TipsConfig(
            tripId = id,
            amount = tipsAllowed,
            currencyCode = currencyCode,
            isAfterTrip = true,
            true,
        )
        // This class creates the tips view model from Koin with the config, so it also clears it
        // in onCleared.
        tipsViewModel = get<TipsViewModel> { parametersOf(tipsConfig) }

        val updateFlow = tipsViewModel?.stateFlow?.onEach { tipsState ->
            mStateFlow.update { uiState ->
                // Refresh only when previously known tips state switches from enabled to disabled
                val disabled = uiState.tipsState?.disabled ?: true
                // A tips state that is not yet known counts as disabled, so the first emission
                // never triggers a refresh.
                val shouldRefresh = !disabled && tipsState.disabled
                if (shouldRefresh) {
                    // refreshSilent cancels any earlier refresh, so repeated triggers still leave
                    // at most one refresh running.
                    refreshSilent()
                }
                uiState.copy(tipsState = tipsState)
            }
        }
        observeTipsJob = updateFlow?.launchIn(scope)
    }

    internal fun showDeleteTripAlert() {
        mStateFlow.update {
            it.copy(
                alertUiState = AlertUiState(
                    title = uiTextResource("trip_details_delete_ride_alert_title"),
                    message = uiTextResource("trip_details_delete_ride_alert_message"),
                    primaryButtonText = uiTextResource("ok"),
                    secondaryButtonText = uiTextResource("cancel"),
                    onPrimaryClicked = ::deleteTrip,
                    onSecondaryClicked = ::closeDeleteTripAlert,
                    onDismissRequested = ::closeDeleteTripAlert,
                )
            )
        }
    }

    internal fun closeDeleteTripAlert() {
        mStateFlow.update { it.copy(alertUiState = null) }
    }

    internal fun deleteTrip() {
        // Closes the alert first, so it disappears whatever the delete result is.
        closeDeleteTripAlert()

        appScope.launch {
            deleteHistoryTrip(id).onSuccess {
                log.i("Delete trip success.")
                inAppMessageManager.pushMessage(InAppMessage.SnackBar(uiTextResource("trip_details_delete_ride_success")))
                // Navigates back as soon as deletion succeeds, then calls getTripHistory.
                sendEvent(TripHistoryDetailsUiEvent.OnNavigateBack)
                getTripHistory()
            }.onFailure { error ->
                log.e("Delete trip error.", throwable = error)
                // Failures go to the error manager, and the screen stays open.
                errorManager.pushError(
                    error = error
                )
            }
        }
    }

    /**
     * Launched in a coroutine so non-suspending click handlers can send events.
     */
    private fun sendEvent(event: TripHistoryDetailsUiEvent) {
        scope.launch {
            log.i("Send $event event.")
            eventChannel.send(event)
        }
    }

    override fun onCleared() {
        // Stops mirroring the tips state and clears the tips view model before the base class
        // cleanup runs.
        observeTipsJob?.cancel()
        tipsViewModel?.clear()

        super.onCleared()
    }
}
