/*
 * Shows a Material 3 date picker dialog driven by a CarSharingDatePickerState, which supplies the
 * starting selection, optional lower and upper bounds, an optional title and the confirm and
 * cancel callbacks. The bounds become a SelectableDates object that limits both the days and the
 * years the picker offers. The picker's own state holds the user's choice while the dialog is
 * open. Only the OK button passes that choice back, through onDateSelected. Dismissing the dialog
 * or pressing Cancel calls onCancelClicked instead.
 */
package com.quasavio.ee.car_sharing.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DisplayMode
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.shared.car_sharing.presentation.common.CarSharingDatePickerState
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CarSharingDatePicker(
    state: CarSharingDatePickerState,
) {
    val datePickerState = rememberDatePickerState(
        initialSelectedDateMillis = state.selectedDateMillis,
        selectableDates = object : SelectableDates {
            // A missing bound falls back to the extreme Long value, so the day check accepts every
            // date on that side.
            val minAllowedDateMillis = state.minAllowedDateMillis ?: Long.MIN_VALUE
            val maxAllowedDateMillis = state.maxAllowedDateMillis ?: Long.MAX_VALUE
            val minInstant = Instant.fromEpochMilliseconds(minAllowedDateMillis)
            val maxInstant = Instant.fromEpochMilliseconds(maxAllowedDateMillis)
            // The year limits come from the bound instants read in UTC, which matches the UTC
            // midnight millis the picker passes to isSelectableDate.
            val minLdt = minInstant.toLocalDateTime(TimeZone.UTC)
            val maxLdt = maxInstant.toLocalDateTime(TimeZone.UTC)

            @OptIn(ExperimentalMaterial3Api::class)
            override fun isSelectableDate(utcTimeMillis: Long): Boolean {
                // Both ends are inclusive, so a day whose millis equal a bound exactly can still
                // be selected.
                return utcTimeMillis <= maxAllowedDateMillis && utcTimeMillis >= minAllowedDateMillis
            }

            @OptIn(ExperimentalMaterial3Api::class)
            override fun isSelectableYear(year: Int): Boolean {
                // The year range is inclusive on both ends, so the years holding the min and max
                // bounds stay available even if only part of those years is selectable.
                return year >= minLdt.year && year <= maxLdt.year
            }
        }
    )

    DatePickerDialog(
        onDismissRequest = {
            state.onCancelClicked()
        },
        confirmButton = {
            TextButton(
                onClick = {
                    datePickerState.selectedDateMillis?.let {
                        state.onDateSelected(it, true)
                    }
                },
                content = { Text(text = stringResource(android.R.string.ok)) }
            )
        },
        modifier = Modifier.padding(bottom = 12.dp),
        dismissButton = {
            TextButton(
                onClick = state.onCancelClicked,
                content = { Text(text = stringResource(android.R.string.cancel)) }
            )
        }
    ) {
        DatePicker(
            state = datePickerState,
            title = {
                val modifier = Modifier.padding(
                    start = 24.dp,
                    top = 16.dp,
                    end = 12.dp,
                )

                state.title?.let { title ->
                    Text(
                        text = title.getStringOrEmpty(),
                        modifier = modifier
                    )
                } ?: DatePickerDefaults.DatePickerTitle(
                    displayMode = DisplayMode.Picker,
                    modifier = modifier
                )
            }
        )
    }
}
