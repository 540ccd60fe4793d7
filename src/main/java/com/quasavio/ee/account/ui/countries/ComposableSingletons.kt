/*
 * Holds a composable lambda that renders the countries screen from fixed data: three countries and
 * a search field prefilled with "Es", with every click handler a no-op.
 */
package com.quasavio.ee.account.ui.countries

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.quasavio.ee.shared.account.presentation.countries.CountriesUiState
import com.quasavio.ee.shared.account.presentation.countries.CountryUiState
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import kotlinx.coroutines.flow.MutableStateFlow

internal val countriesScreenSample: @Composable () -> Unit = {
			val state = remember {
				// Built inside remember so the same state object survives recomposition instead of
				// being recreated on each pass.
				CountriesUiState(
					countries = listOf(
						CountryUiState(
							code = "BD",
							name = "Bangladesh",
							phoneCode = "+880",
							onClick = {},
						),
						CountryUiState(
							code = "EE",
							name = "Estonia",
							phoneCode = "+372",
							onClick = {},
						),
						CountryUiState(
							code = "PF",
							name = "French Polynesia",
							phoneCode = "+689",
							onClick = {},
						),
					),
					onCountrySelected = {}
				)
			}
			val search = remember {
				// The search text starts as "Es", with no label and a null error, and is also
				// remembered across recompositions.
				TextFieldUiState(
					label = null,
					text = MutableStateFlow("Es").cMutableStateFlow(),
					error = MutableStateFlow<UiText?>(null).cStateFlow(),
				)
			}
			CountriesScreen(
				state = state,
				filterState = search
			) {}
		
}
