/*
 * Base view model for the countries screen, with three members each subclass must provide: a state
 * flow for rendering, a flow of one-off events, and the filter text field state.
 */
package com.quasavio.ee.shared.account.presentation.countries

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class CountriesViewModel : BaseViewModel() {

	/**
	 * Expose screen UI state
	 */
	abstract val stateFlow: CommonStateFlow<CountriesUiState>

	/**
	 * Expose one-off events
	 */
	abstract val eventFlow: CommonFlow<CountriesUiEvent>

	/**
	 * Form fields
	 */
	abstract val filterState: TextFieldUiState
}
