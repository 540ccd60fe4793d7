/*
 * Lays out the custom tip screen on white: the app bar, the amount field and the Apply button,
 * stacked in a column. The field's text lives in amountUiState and the apply action lives in
 * uiState, both owned by the caller, so this screen only wires them together. The field is focused
 * once when the screen opens. The column is padded for the keyboard, so the button stays
 * reachable.
 */
package com.quasavio.ee.trip.ui.tips.custom_amount

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.appbar.ForusTopAppBar
import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.components.textfield.ForusTextField
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.trip.presentation.tips.custom_amount.TipsAddCustomAmountUiState

/**
 * Full-screen entry of a custom tip: the amount field (decimal keyboard, focused on open) and the
 * Apply button, which also runs from the keyboard's Done. Up leaves without applying.
 */
@Composable
fun AddCustomAmountScreen(
    uiState: TipsAddCustomAmountUiState,
    amountUiState: TextFieldUiState,
    onNavigateUp: () -> Unit,
) {
    // remember keeps one FocusRequester across recompositions. A fresh one on each pass would not
    // be the one attached to the field.
    val focusRequester = remember { FocusRequester() }
    // Keyed on Unit, this effect runs once when the screen enters composition, not on
    // recompositions. By then the requester has been handed to the field below, because effects
    // run after the composition is applied.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    // imePadding on the whole column shrinks it by the keyboard's height, so the Apply button
    // under the field stays above the open decimal keyboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .imePadding(),
    ) {
        // Up only calls onNavigateUp; nothing typed is applied or saved here.
        ForusTopAppBar(
            title = stringResource(R.string.tips_custom_amount_button),
            onNavigationIconClick = onNavigateUp,
        )
        // KeyboardType.Decimal only picks the keyboard layout and does not filter characters. Any
        // check on the entered amount belongs to amountUiState or onApplyClick. Done reads
        // uiState.onApplyClick when pressed, so it runs the same action as the button.
        ForusTextField(
            state = amountUiState,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 24.dp),
            focusRequester = focusRequester,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Decimal,
                imeAction = ImeAction.Done,
            ),
            keyboardActions = KeyboardActions(onDone = { uiState.onApplyClick() }),
        )
        // The button gets the same onApplyClick as the keyboard's Done, so both ways of applying
        // behave the same.
        ForusButton(
            onClick = uiState.onApplyClick,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            text = stringResource(R.string.common_apply),
        )
    }
}
