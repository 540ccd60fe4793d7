package com.quasavio.ee.account.ui.countries

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.quasavio.ee.shared.account.presentation.countries.CountriesUiState
import com.quasavio.ee.shared.account.presentation.countries.CountryUiState
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * remember keeps one state and one search instance across recompositions, so the flows aren't
 * recreated and their values persist.
 */
internal val lambda_1: @Composable () -> Unit = {
			val state = remember {
				// The list is fixed at three entries and every click callback is empty.
				CountriesUiState(
					countries = listOf(
						CountryUiState(
							id = "BD",
							name = "Bangladesh",
							prefix = "+880",
							onClick = {},
						),
						CountryUiState(
							id = "EE",
							name = "Estonia",
							prefix = "+372",
							onClick = {},
						),
						CountryUiState(
							id = "PF",
							name = "French Polynesia",
							prefix = "+689",
							onClick = {},
						),
					),
					onCountryClick = {}
				)
			}
			val search = remember {
				// The value starts as "Es". errorFlow stays null and read-only here.
				TextFieldUiState(
					label = null,
					valueFlow = MutableStateFlow("Es").cMutableStateFlow(),
					errorFlow = MutableStateFlow<String?>(null).cStateFlow(),
				)
			}
			CountriesScreen(
				state = state,
				search = search
			) {}
		
}
