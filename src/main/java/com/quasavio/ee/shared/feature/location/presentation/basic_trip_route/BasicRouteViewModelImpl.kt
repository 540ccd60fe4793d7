/*
 * Composes a suggestions view model and a geocode view model and folds both of their state flows
 * into one BasicRouteUiState. A geocode result sets the pickup and then resets the suggestion
 * search to Drop waypoints with that pickup as a parameter. Picking a suggestion emits OnSubmit
 * with the pickup and the chosen destination. Both observers start in init and are launched in the
 * base class scope.
 */
package com.quasavio.ee.shared.feature.location.presentation.basic_trip_route

import co.touchlab.kermit.Logger

import com.quasavio.ee.shared.core.util.wrap
import com.quasavio.ee.shared.feature.location.presentation.geocode.GeocodeViewModel
import com.quasavio.ee.shared.feature.location.presentation.geocode.GeocodeViewModelImpl
import com.quasavio.ee.shared.feature.location.presentation.suggestions.SuggestionsViewModel
import com.quasavio.ee.shared.feature.location.presentation.suggestions.SuggestionsViewModelImpl
import com.quasavio.ee.shared.feature.location.presentation.suggestions.WaypointType

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class BasicRouteViewModelImpl :
    BasicRouteViewModel(),
    KoinComponent {
    private val suggestionsViewModel: SuggestionsViewModel = SuggestionsViewModelImpl()
    private val geocodeViewModel: GeocodeViewModel = GeocodeViewModelImpl()

    private val log: Logger by inject { parametersOf("BasicRouteViewModel") }

    override val stateFlow = MutableStateFlow(BasicRouteUiState())
    override val iosStateFlow = stateFlow.wrap()

    /**
     * The channel is buffered, so trySend fails without suspending only when the buffer is full;
     * receiveAsFlow hands each event to one collector.
     */
    private val eventChannel = Channel<BasicRouteUiEvent>(Channel.BUFFERED)
    override val eventFlow = eventChannel.receiveAsFlow()
    override val iosEventFlow = eventFlow.wrap()

    init {
        observeSuggestionsState()
        observeGeocodeState()
    }

    override fun geocode(lat: Double, lng: Double) {
        log.d { "Geocode ($lat,$lng)" }
        geocodeViewModel.geocode(lat, lng)
    }

    override fun selectSuggestion(id: Long) {
        log.d { "Select suggestion ($id)" }

        // If no pickup is resolved or no suggestion matches the id, nothing is sent.
        val pickup = stateFlow.value.pickup ?: return

        val destination = stateFlow.value.suggestions.find { it.id == id }?.address ?: return
        val waypoints = listOf(pickup.data, destination)
        eventChannel.trySend(BasicRouteUiEvent.OnSubmit(waypoints))
    }

    private fun observeSuggestionsState() = suggestionsViewModel.stateFlow.onEach { state ->
        stateFlow.update {
            it.copy(
                suggestionsLoading = state.loading,
                suggestions = state.items,
            )
        }
    }.launchIn(scope)

    private fun observeGeocodeState() = geocodeViewModel.stateFlow.onEach { state ->
        stateFlow.update {
            // A null geocode address keeps the previous pickup, so isValid stays true once any
            // pickup has been set.
            it.copy(
                geocodeLoading = state.loading,
                pickup = state.address?.let { data ->
                    AddressUiModel(data.street, data)
                } ?: it.pickup,
                isValid = state.address != null || it.pickup != null,
            )
        }

        // This is read after the update, so the newly stored pickup wins; it falls back to the
        // geocode address, which is also null when neither exists. The empty query string searches
        // for Drop waypoints.
        val pickupAddress = stateFlow.value.pickup?.data ?: state.address
        suggestionsViewModel.changeSearchParams(
            pickupAddress,
            "",
            WaypointType.Drop,
        )
    }.launchIn(scope)
}
