/*
 * Shows a full-screen, filterable list of countries: a filter text field sits above a lazy list,
 * and a message appears when the list is empty. The screen does no filtering itself. It renders
 * exactly `state.countries` and hands text input to `filterState`, so any narrowing by the typed
 * text must already be in that state. Each row takes its click handler from its own
 * `CountryUiState`, and the screen's only own callback is `onNavigateUp`. The filter field gets
 * keyboard focus once, when the screen first enters composition.
 */
package com.quasavio.ee.account.ui.countries

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.appbar.ForusTopAppBar
import com.quasavio.ee.core_ui.components.textfield.ForusTextField
import com.quasavio.ee.core_ui.divider.drawBottomDivider
import com.quasavio.ee.core_ui.extensions.TypographyMaterial3
import com.quasavio.ee.core_ui.extensions.labelLarge
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.shared.account.presentation.countries.CountriesUiState
import com.quasavio.ee.shared.account.presentation.countries.CountryUiState
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState

@Composable
fun CountriesScreen(
    state: CountriesUiState,
    filterState: TextFieldUiState,
    showPhoneCodes: Boolean = true,
    onNavigateUp: () -> Unit
) {
    // `remember` keeps one `FocusRequester` across recompositions. The text field and the
    // `LaunchedEffect` below share it, so the field must be attached to it before focus is
    // requested.
    val focusRequester = remember { FocusRequester() }

    // `imePadding` on the whole `Scaffold` shrinks the content while the keyboard is open, which
    // keeps the list and the empty message above the keyboard.
    Scaffold(
        modifier = Modifier
            .imePadding()
            .fillMaxSize(),
        topBar = {
            ForusTopAppBar(
                title = stringResource(R.string.countries_title),
                onNavigationIconClick = onNavigateUp
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .padding(top = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            ForusTextField(
                modifier = Modifier.padding(horizontal = 24.dp),
                state = filterState,
                focusRequester = focusRequester,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Words,
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Done
                )
            )

            // The `Box` layers the empty message over the list area. The `LazyColumn` is composed
            // even when it has no items.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(top = 30.dp, bottom = 12.dp)
                ) {
                    // Rows are keyed by country code, so codes must be unique within
                    // `state.countries`. Compose's lazy list throws on duplicate keys.
                    items(
                        items = state.countries,
                        key = { it.code }
                    ) { country ->
                        CountryItem(
                            state = country,
                            showPhoneCode = showPhoneCodes
                        )
                    }
                }

                // Because the `Box` fills the space below the filter field, the message is
                // centered in that remaining area rather than on the whole screen.
                if (state.countries.isEmpty()) {
                    Text(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .alpha(.5f),
                        text = stringResource(R.string.countries_list_empty),
                        color = primary,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }

            // Keyed on `Unit`, so focus is requested only when this enters composition, not on
            // later state or filter changes. The effect runs after composition, when the requester
            // is already attached to the field.
            LaunchedEffect(Unit) {
                focusRequester.requestFocus()
            }
        }
    }
}

@Composable
private fun CountryItem(state: CountryUiState, showPhoneCode: Boolean, modifier: Modifier = Modifier) {
    // `drawBehind` comes before `padding`, so the divider is drawn across the row's full width.
    // Its 38dp start and end offsets equal the 38dp horizontal padding, which lines the divider up
    // with the text edges.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .drawBehind {
                drawBottomDivider(startOffset = 38.dp, endOffset = 38.dp)
            }
            .clickable(onClick = state.onClick)
            .padding(horizontal = 38.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // `weight(1f)` gives the name all width left after the phone code. A long name then wraps
        // instead of pushing the code out of the row.
        Text(
            modifier = Modifier.weight(1f),
            text = state.name,
            color = primary,
            style = TypographyMaterial3.titleMedium3
        )

        // When this is false, the weighted name spans the whole row.
        if (showPhoneCode) {
            Text(
                modifier = Modifier.padding(start = 16.dp),
                text = state.phoneCode,
                color = primary,
                style = TypographyMaterial3.titleMedium3
            )
        }
    }
}

@Preview
@Composable
private fun WelcomeScreenPreview() {
    ForusTheme {

    }
}
