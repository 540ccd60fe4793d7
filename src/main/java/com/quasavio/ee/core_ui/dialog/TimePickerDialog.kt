/*
 * Shows a Material 3 TimePicker inside a plain Compose Dialog on a white, rounded surface, with
 * the buttons aligned to the end below it. The caller owns the TimePickerState and reads the
 * picked hour and minute from it after onConfirm; the dialog passes no values out.
 */
package com.quasavio.ee.core_ui.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.quasavio.ee.core_ui.R

/**
 * The time picker in a dialog. The chosen time stays in state: onConfirm reads it from there.
 * Cancel is shown only with showCancelButton; dismissing outside calls onDismiss.
 */
@Composable
fun TimePickerDialog(
    state: TimePickerState,
    showCancelButton: Boolean = false,
    onDismiss: () -> Unit,
    onCancel: () -> Unit = onDismiss,
    onConfirm: () -> Unit,
) {
    // Tapping outside or pressing back calls onDismiss. The dialog stays on screen until the
    // caller stops composing it.
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            shape = RoundedCornerShape(28.dp),
            color = Color.White,
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Edits change state directly, so a change followed by cancel stays in state
                // unless the caller resets it.
                TimePicker(state = state)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                ) {
                    // onCancel defaults to onDismiss, so by default cancelling and dismissing
                    // behave the same.
                    if (showCancelButton) {
                        TextButton(onClick = onCancel) {
                            Text(stringResource(R.string.cancel))
                        }
                    }
                    // OK is always shown and only signals confirmation.
                    TextButton(onClick = onConfirm) {
                        Text(stringResource(R.string.ok))
                    }
                }
            }
        }
    }
}
