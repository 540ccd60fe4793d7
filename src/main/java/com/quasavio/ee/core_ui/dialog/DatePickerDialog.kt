package com.quasavio.ee.core_ui.dialog

import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.quasavio.ee.core_ui.R

/**
 * A composable function that represents a date picker dialog.
 *
 * @param state the state of the date picker
 * @param onDismissRequest the callback to be invoked when the dialog is dismissed
 * @param onDateSelected the callback to be invoked when a date is selected
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DatePickerDialog(
    state: DatePickerState = rememberDatePickerState(),
    onDismissRequest: () -> Unit,
    onDateSelected: (Long) -> Unit,
) {
    // Confirms only when a date is selected. With no selection the confirm tap does nothing and
    // the dialog stays open.
    DatePickerDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            TextButton(onClick = {
                state.selectedDateMillis?.let {
                    // The date is delivered before the dialog is dismissed, so the caller gets the
                    // value before its dismiss handling runs.
                    onDateSelected(it)
                    onDismissRequest()
                }
            }) {
                Text(stringResource(R.string.ok))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismissRequest) {
                Text(stringResource(R.string.cancel))
            }
        },
    ) {
        // The mode toggle is hidden, so only calendar selection is offered.
        DatePicker(
            state = state,
            showModeToggle = false,
        )
    }
}
