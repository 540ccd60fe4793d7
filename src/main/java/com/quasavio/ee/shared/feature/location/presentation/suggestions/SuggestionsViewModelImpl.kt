/*
 * Turns a starting address, a search query and a waypoint type into a list of address suggestions,
 * and resolves a picked suggestion into one with coordinates. changeSearchParams raises the
 * request id in the state and starts reloadSuggestions; handleItems applies results only while
 * that id is still current. loadDetails fetches details when coordinates are missing and emits a
 * DetailsLoaded event through a buffered channel. State and events are exposed as flows, each also
 * wrapped for iOS. One session id goes into both searches and detail lookups and is renewed once a
 * suggestion is resolved.
 */
package com.quasavio.ee.shared.feature.location.presentation.suggestions

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.util.CFlow
import com.quasavio.ee.shared.core.util.randomUUID
import com.quasavio.ee.shared.core.util.wrap
import com.quasavio.ee.shared.feature.location.domain.model.Address
import com.quasavio.ee.shared.feature.location.domain.model.AddressSuggestion
import com.quasavio.ee.shared.feature.location.domain.model.AddressSuggestionType
import com.quasavio.ee.shared.feature.location.domain.use_case.GetAddressDetails
import com.quasavio.ee.shared.feature.location.domain.use_case.SearchAddress
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class SuggestionsViewModelImpl : SuggestionsViewModel(), KoinComponent {

    private val searchAddress by inject<SearchAddress>()
    private val getAddressDetails by inject<GetAddressDetails>()

    private val log by inject<Logger> { parametersOf("SuggestionsViewModel") }

    /**
     * Counter behind nextId for suggestion ids; it only grows and is separate from the Int request
     * id kept in the state.
     */
    private var id = 0L
    /**
     * The held jobs let a new search or details request cancel the one still running.
     */
    private var loadSuggestionsJob: Job? = null
    private var loadDetailsJob: Job? = null
    /**
     * Renewed after a successful details lookup or when a suggestion already has coordinates, so
     * the next search starts a new session.
     */
    private var sessionId = randomUUID()

    private val _stateFlow = MutableStateFlow(SuggestionsUiState())
    private val _eventChannel = Channel<SuggestionsUiEvent>(Channel.BUFFERED)

    override val stateFlow = _stateFlow
    override val iosStateFlow: CFlow<SuggestionsUiState> = _stateFlow.wrap()
    override val eventFlow = _eventChannel.receiveAsFlow()
    override val iosEventFlow: CFlow<SuggestionsUiEvent> = eventFlow.wrap()

    override fun changeSearchParams(
        startingAddress: Address?,
        query: String,
        type: WaypointType,
    ) {
        val currentState = _stateFlow.value

        val newState = currentState.copy(
            startingAddress = startingAddress?.latLng,
            query = query,
            waypointType = type,
        )
        val msg = "Change address and query (${currentState.startingAddress?.log()}, '${currentState.query}', '${currentState.waypointType}') -> " +
            "(${startingAddress?.latLng?.log()}, '$query', '$type')"
        log.d { msg }

        // newState copies the current state with only the three inputs changed, so equality means
        // none of them changed and no request is made. Addresses are compared by latLng alone.
        if (currentState == newState) {
            return
        }

        // Example: state id 3 becomes 4. The search launched below carries 4, and its items are
        // kept only if the state id is still 4 when they arrive.
        val currentId = newState.id + 1
        _stateFlow.update { _ ->
            newState.copy(
                loading = true,
                id = currentId,
            )
        }

        // Only the request uses the trimmed query. The state keeps the raw text, so going from
        // "abc" to "abc " starts a new search with the same query.
        reloadSuggestions(startingAddress, query.trim(), type, currentId)
    }

    override fun loadDetails(suggestion: SuggestionUiModel) {
        val msg = "Load Suggestion Details (${suggestion.id})"
        log.d { msg }

        loadDetailsJob?.cancel()
        loadDetailsJob = scope.launch {
            // A suggestion without coordinates needs a details lookup. One that has them is passed
            // on as it is.
            if (suggestion.data.latLng == null) {
                _stateFlow.update { currentState ->
                    currentState.copy(loading = true)
                }
                val params = GetAddressDetails.Params(suggestion.data, suggestion.id, sessionId)
                val result = getAddressDetails(params)

                result.onSuccess { details ->
                    sessionId = randomUUID()
                    if (suggestion.id == params.id) {
                        // The resolved model keeps the picked suggestion's id instead of the fresh
                        // one from toSuggestionUiModel.
                        val detailsWithId = details.toSuggestionUiModel().copy(id = params.id)
                        _eventChannel.send(SuggestionsUiEvent.DetailsLoaded(detailsWithId))
                        _stateFlow.update { currentState ->
                            currentState.copy(loading = false)
                        }
                    }
                }.onFailure { throwable ->
                    log.e(throwable) { "Failed to get suggestion details" }
                    // On failure no event is sent; only the loading flag is cleared.
                    _stateFlow.update { currentState ->
                        currentState.copy(loading = false)
                    }
                }
            } else {
                sessionId = randomUUID()
                _eventChannel.send(SuggestionsUiEvent.DetailsLoaded(suggestion))
                _stateFlow.update { currentState ->
                    currentState.copy(loading = false)
                }
            }
        }
    }

    private fun reloadSuggestions(
        startingAddress: Address?,
        query: String,
        type: WaypointType,
        id: Int,
    ) {
        val msg = "Reload suggestions (${startingAddress?.latLng?.log()}, '$query', '$type', '$id')"
        log.d { msg }

        // A new search also cancels a pending details load, so a DetailsLoaded event from the
        // previous search is not sent.
        loadDetailsJob?.cancel()

        loadSuggestionsJob?.cancel()
        loadSuggestionsJob = scope.launch {
            val requestType = when (type) {
                WaypointType.Pick -> AddressSuggestionType.Pickup
                WaypointType.Drop -> AddressSuggestionType.Destination
            }
            val params = SearchAddress.Params(startingAddress, query, requestType, sessionId)
            val result = searchAddress(params)

            val error = result.exceptionOrNull()
            if (error != null) {
                log.e(error) { "Failed to get client top addresses" }
            }

            // A failed search turns into an empty list, so handleItems still clears loading and
            // replaces old items.
            val items = (if (error != null) emptyList() else result.getOrThrow()).map { item ->
                item.toSuggestionUiModel()
            }
            handleItems(items, id)
        }
    }

    private fun handleItems(
        items: List<SuggestionUiModel>,
        id: Int,
    ) {
        // Results of an outdated request are dropped
        if (id != _stateFlow.value.id) {
            return
        }

        val itemsInfo = items.joinToString("|") { it.title }
        val msg = "Handle suggestions ($id): ${items.size} items [$itemsInfo]"
        log.d { msg }

        _stateFlow.update { currentState ->
            currentState.copy(
                loading = false,
                items = items,
            )
        }
    }

    /**
     * Each call returns the next id, e.g. 1, 2, 3, so every converted suggestion gets a new id,
     * even when the same address comes back in a later search.
     */
    private fun nextId(): Long {
        id += 1
        return id
    }

    private fun AddressSuggestion.toSuggestionUiModel(): SuggestionUiModel {
        return SuggestionUiModel(
            id = nextId(),
            iconKey = if (type is AddressSuggestionType.Google) "googol" else "ic_history_16",
            title = mainAddress,
            subtitle = secondaryAddress,
            data = this,
        )
    }

    private fun LatLng.log(): String {
        // Formats coordinates as "lat,lng" for the debug messages.
        return "$lat,$lng"
    }
}
