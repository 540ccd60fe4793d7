/*
 * Drives the finished-trip screen. It builds the initial UI state from the passed params, mirrors
 * the optional tips view model's state into that UI state, and turns user actions into state
 * updates or one-shot events. State lives in one MutableStateFlow that is exposed read-only as
 * stateFlow, and events go through a buffered channel read as eventFlow. On confirm, the current
 * rating and tip amount are read from state, the tip update and rating calls are launched in
 * appScope rather than scope, and a close event is sent.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.core.util.formatEarnedTokens
import com.quasavio.ee.shared.core.util.formatFloat
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.feature.trip.domain.use_case.RateTrip
import com.quasavio.ee.shared.payment.data.mapper.toPaymentMethodTypeId
import com.quasavio.ee.shared.payment.domain.util.nameUiText
import com.quasavio.ee.shared.payment.domain.util.paymentMethodIconKey
import com.quasavio.ee.shared.trip.domain.model.UpdateTipsAmountData
import com.quasavio.ee.shared.trip.domain.use_case.TripAnalyticsUseCase
import com.quasavio.ee.shared.trip.domain.use_case.UpdateTipsAmount
import com.quasavio.ee.shared.trip.presentation.tips.TipsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

class FinishedTripViewModelImpl(
    private val params: FinishedTripViewModel.Params,
    private val tipsViewModel: TipsViewModel?,
    private val getAppSettings: GetAppSettings,
    private val rateTrip: RateTrip,
    private val updateTipsAmount: UpdateTipsAmount,
    private val tripAnalytics: TripAnalyticsUseCase,
    private val appScope: CoroutineScope,
    private val errorManager: ErrorManager,
    private val log: Logger
) : FinishedTripViewModel(), KoinComponent {

    /**
     * The UI callbacks are references to this instance's methods, so the screen reports actions
     * back through the state object. The rating starts at 0 until onRate runs, and tipsState stays
     * null until a tips view model emits.
     */
    private val mStateFlow = MutableStateFlow(
        FinishedTripUiState(
            title = uiTextResource("ride_finished_title"),
            price = params.price?.let { price ->
                val priceStr = price.formatFloat(1)
                // An unknown or null currency code falls back to Currency.none. The price text is
                // the formatFloat(1) result, a space, and then the symbol, or the code when the
                // symbol is null.
                val currency = Currency.forCodeOrNull(params.currencyCode) ?: Currency.none
                val currencySymbol = currency.symbol ?: currency.code
                "$priceStr $currencySymbol"
            },
            paymentMethodIconKey = params.paymentMethodId
                ?.toPaymentMethodTypeId()
                ?.paymentMethodIconKey(),
            paymentMethodTitle = params.paymentMethodId
                ?.toPaymentMethodTypeId()
                ?.nameUiText(),
            driverId = params.driverId,
            driverPhotoUrl = params.driverPhotoUrl,
            driverName = params.driverName,
            driverFavorite = params.driverFavorite ?: false,
            driverPhoneNumber = params.driverPhoneNumber,
            displayCallDriver = params.driverPhoneNumber != null,
            tokensAmount = params.tokensAmount?.formatEarnedTokens(),
            tipsState = null,
            rating = 0,
            onCallClick = ::onCallClick,
            onRate = ::onRate,
            onTipsCustomAmountClick = ::onTipsCustomAmountClick,
            onConfirmClick = ::onConfirmClick,
        ),
    )

    override val stateFlow: CommonStateFlow<FinishedTripUiState> = mStateFlow.cStateFlow()

    /**
     * With receiveAsFlow, each event goes to a single collector and is not replayed. A BUFFERED
     * channel lets send queue events without waiting for a collector.
     */
    private val eventChannel = Channel<FinishedTripUiEvent>(Channel.BUFFERED)
    override val eventFlow: CommonFlow<FinishedTripUiEvent> = eventChannel.receiveAsFlow().cFlow()

    /**
     * This runs after the property initializers, so mStateFlow already exists when tips collection
     * starts writing to it.
     */
    init {
        maybeSetupTips()
    }

    override fun setDriverFavorite(favorite: Boolean) {
        mStateFlow.update {
            it.copy(
                driverFavorite = favorite,
            )
        }
    }

    /**
     * With no tips view model, nothing is collected and tipsState stays null. Otherwise each
     * emitted tips state replaces tipsState while scope runs the collection.
     */
    private fun maybeSetupTips() {
        tipsViewModel?.stateFlow?.onEach { state ->
            mStateFlow.update {
                it.copy(
                    tipsState = state,
                )
            }
        }?.launchIn(scope)
    }

    /**
     * No event is sent when the current state has no phone number.
     */
    fun onCallClick() {
        stateFlow.value.driverPhoneNumber?.let { driverPhoneNumber ->
            sendEvent(FinishedTripUiEvent.OnCallDriver(number = driverPhoneNumber))
        }
    }

    fun onRate(rating: Int) {
        mStateFlow.update {
            it.copy(
                rating = rating,
            )
        }
    }

    fun onTipsCustomAmountClick(initialAmount: Float) {
        sendEvent(FinishedTripUiEvent.OnOpenTipsCustomAmount(initialAmount))
    }

    fun onConfirmClick() {
        val tripId = params.tripId
        val rating = stateFlow.value.rating
        // This is null when there is no tips state.
        val tips = stateFlow.value.tipsState?.amount

        log.i { "Confirm rating and tips. TripId: $tripId. Rating: $rating. Tips: $tips ${params.currencyCode}" }

        // Only a positive tip triggers the update call; a tip of zero or null skips it. Failures
        // are passed to errorManager.
        if (tips != null && tips > 0F) {
            val data = UpdateTipsAmountData(
                tripId = tripId,
                amount = tips,
                decimals = getAppSettings().orderTipsDecimals,
            )
            appScope.launch {
                updateTipsAmount(data).onFailure(errorManager::pushError)
            }
        }
        // The rating is submitted even when it is still 0. Rating analytics are sent only when the
        // rating call succeeds.
        appScope.launch {
            val success = rateTrip(RateTrip.Params(tripId, rating, null)).isSuccess
            if (success) {
                tripAnalytics.sendRatingEvents(rating)
            }
        }

        // The close event is sent at once, without waiting for the launched tip and rating calls.
        sendEvent(FinishedTripUiEvent.OnClose)
    }

    /**
     * Sending from a launched coroutine lets callers stay non-suspending even if the channel
     * buffer is full.
     */
    private fun sendEvent(event: FinishedTripUiEvent) {
        scope.launch {
            log.i { "Send $event event." }
            eventChannel.send(event)
        }
    }
}
