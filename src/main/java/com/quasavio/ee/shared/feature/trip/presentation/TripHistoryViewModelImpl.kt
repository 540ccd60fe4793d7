/*
 * Provides the trip history screen's state and navigation events. The state flow starts with a
 * refresh callback, and items reach it only from a subscription to the history flow, which maps
 * each emitted list to item UI states and clears the loading flag. Each load or refresh sets
 * loading, runs the one-shot history use case, logs success or failure and then clears loading if
 * the flow has not already done so. Item clicks send navigation events through a buffered channel.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.core.util.formatDDMMMMYYYYHHMM
import com.quasavio.ee.shared.core.util.formatEarnedTokens
import com.quasavio.ee.shared.core.util.formatFloat
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.feature.trip.domain.model.TripHistoryItem
import com.quasavio.ee.shared.feature.trip.domain.use_case.GetTripHistory
import com.quasavio.ee.shared.feature.trip.domain.use_case.GetTripHistoryFlow
import com.quasavio.ee.shared.payment.domain.util.paymentMethodIconKey
import com.quasavio.ee.shared.trip.presentation.categories.categoryFlagToCarImage
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

class TripHistoryViewModelImpl(
    private val getHistory: GetTripHistory,
    private val getHistoryFlow: GetTripHistoryFlow,
    private val log: Logger,
): TripHistoryViewModel(), KoinComponent {

    /**
     * The refresh callback is stored in the state, so the UI can trigger a reload through the
     * state without calling the view model directly.
     */
    private val mStateFlow = MutableStateFlow(TripHistoryUiState(
        onListRefresh = ::refresh,
    ))

    override val stateFlow: CommonStateFlow<TripHistoryUiState> = mStateFlow.cStateFlow()

    /**
     * Buffered, so click events are queued while no collector is active, and receiveAsFlow hands
     * each event to only one collector.
     */
    private val eventChannel = Channel<TripHistoryUiEvent>(Channel.BUFFERED)
    override val eventFlow: CommonFlow<TripHistoryUiEvent> = eventChannel.receiveAsFlow().cFlow()

    /**
     * The history flow is subscribed before the first load is launched.
     */
    init {
        observeTripHistoryFlow()
        loadData()
    }

    override fun refresh() {
        loadData()
    }

    private fun observeTripHistoryFlow() {
        getHistoryFlow()
            .onEach { items ->
                mStateFlow.update { currState ->
                    currState.copy(
                        loading = false,
                        items = items.map { it.toUiState() }
                    )
                }
            }
            .launchIn(scope)
    }

    private fun loadData() {
        scope.launch {
            mStateFlow.update { currState ->
                currState.copy(loading = true)
            }

            val result = getHistory()

            // The result only goes to the log; a failure does not change the items or surface an
            // error in the state.
            if (result.isSuccess) {
                log.i { "Get history successful." }
            }

            result.exceptionOrNull()?.let { error ->
                log.e(error) { "Get history failed." }
            }

            // Loading is cleared only if it is still set, because a flow emission may already have
            // cleared it.
            mStateFlow.update { currState ->
                if (currState.loading)
                    currState.copy(loading = false)
                else
                    currState
            }
        }
    }

    private fun onItemClick(tripId: Long) {
        scope.launch {
            eventChannel.send(TripHistoryUiEvent.OnNavigateToDetails(tripId))
        }
    }

    /**
     * A missing destination falls back to a text resource, and a missing price stays null instead
     * of becoming the currency on its own.
     */
    private fun TripHistoryItem.toUiState() = TripHistoryItemUiState(
        id = id,
        date = this.date?.formatDDMMMMYYYYHHMM(),
        destination = this.destinationAddress?.uiTextRaw()
            ?: uiTextResource("unknown_destination"),
        carIcon = this.categoryFlag.categoryFlagToCarImage(),
        paymentMethodIcon = this.paymentMethod?.paymentMethodIconKey(),
        price = this.price?.formatFloat(1)?.let { "$it $currency" },
        tokensAmount = this.tokensAmount?.formatEarnedTokens(),
        onClick = { onItemClick(id) },
    )

}
