package com.quasavio.ee.car_sharing.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.shared.car_sharing.presentation.common.CarSharingTimePickerState

/**
 * Time counterpart of CarSharingDatePicker: OK passes the picked hour and minute, cancel and
 * dismiss both go to onCancelClicked.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CarSharingTimePicker(
    state: CarSharingTimePickerState,
) {
    // Remembered without keys, like the date picker: a new initial time is not picked up while
    // this dialog stays in composition.
    val timePickerState = rememberTimePickerState(
        initialHour = state.hour,
        initialMinute = state.minute,
    )

    AlertDialog(
        onDismissRequest = state.onCancelClicked,
        confirmButton = {
            TextButton(
                onClick = { state.onTimeSelected(timePickerState.hour, timePickerState.minute) },
                content = { Text(text = stringResource(android.R.string.ok)) }
            )
        },
        dismissButton = {
            TextButton(
                onClick = state.onCancelClicked,
                content = { Text(text = stringResource(android.R.string.cancel)) }
            )
        },
        title = { Text(text = state.title.getStringOrEmpty()) },
        text = { TimePicker(state = timePickerState) },
    )
}
