/*
 * Countries list state: the rows to show, plus a callback that takes the picked country.
 */
package com.quasavio.ee.shared.account.presentation.countries

import com.quasavio.ee.shared.core.domain.model.Country

data class CountriesUiState(
	val countries: List<CountryUiState>,
	val onCountrySelected: (Country) -> Unit
)
