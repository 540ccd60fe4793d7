/*
 * Filters the full country list by a text query and exposes the matches as UI state, sending a
 * selection event when a row is clicked. Changes to the filter text drive filterCountries, which
 * replaces the country list held in mStateFlow. The init block runs an empty filter first, so the
 * list is filled before any input. Each row's click sends OnCountrySelected through a buffered
 * channel that eventFlow reads.
 */
package com.quasavio.ee.shared.account.presentation.countries

import com.quasavio.ee.shared.core.domain.model.Country
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class CountriesViewModelImpl : CountriesViewModel() {

    private val mStateFlow: MutableStateFlow<CountriesUiState> = MutableStateFlow(
            CountriesUiState(countries = listOf()) {},
    )

    override val stateFlow: CommonStateFlow<CountriesUiState> = mStateFlow.cStateFlow()

    private val eventChannel: Channel<CountriesUiEvent> = Channel(Channel.BUFFERED)

    override val eventFlow: CommonFlow<CountriesUiEvent> = eventChannel.receiveAsFlow().cFlow()

    private val filterText: MutableStateFlow<String> = MutableStateFlow("")

    override val filterState = TextFieldUiState(
            label = null,
            text = filterText.cMutableStateFlow(),
            error = MutableStateFlow<UiText?>(null).cStateFlow(),
    )

    private val allCountries: List<Country> = Country.all

    init {
        filterCountries("")

        filterText
                .onEach { filterCountries(it) }
                .launchIn(scope)
    }

    private fun filterCountries(filter: String) {
        // Lowercasing makes name matching case-insensitive, and stripping every "+" lets a query
        // such as "+44" match the stored phone code "44".
        val filterLowercase: String = filter.lowercase().replace("+", "")

        val filtered = allCountries
                .filter { country ->
                    country.name
                            .lowercase()
                            .contains(filterLowercase) || country.phoneCode
                            .contains(filterLowercase)
                }

        var oldValue: CountriesUiState
        var newValue: CountriesUiState

        // The compare-and-set loop retries if another write lands between read and set, so only
        // the countries field changes and other state fields survive.
        do {
            oldValue = mStateFlow.value
            newValue = oldValue.copy(
                    countries = filtered.map { it.toUiState() },
            )
        } while (!mStateFlow.compareAndSet(oldValue, newValue))
    }

    /**
     * Prefixes "+" to the phone code for display and binds the click to this country.
     */
    private fun Country.toUiState() = CountryUiState(
            code = code,
            name = name,
            phoneCode = "+$phoneCode",
            onClick = { onCountrySelected(this) },
    )

    private fun onCountrySelected(country: Country) {
        // Runs in a coroutine because send suspends when the channel buffer is full.
        scope.launch { eventChannel.send(CountriesUiEvent.OnCountrySelected(country)) }
    }
}
