/*
 * One-off events for the countries event flow; its single case carries the chosen country.
 */
package com.quasavio.ee.shared.account.presentation.countries

import com.quasavio.ee.shared.core.domain.model.Country

sealed class CountriesUiEvent {
	data class OnCountrySelected(val country: Country) : CountriesUiEvent()
}
