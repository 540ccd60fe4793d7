/*
 * Renders the step where a scheduled trip's date and time are chosen: a top bar, a clock image and
 * title, two pill buttons showing the current date and time, and a bottom action button. Tapping a
 * pill sets a local flag that brings up the matching picker dialog. Picked values go back through
 * callbacks carried on the UI state, and the pills then show whatever strings the new state holds.
 * Each time the time dialog closes, and once on first composition, the host activity's soft input
 * mode is set to always hidden.
 */
package com.quasavio.ee.trip.ui.scheduled.add

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.quasavio.ee.trip.R
import com.quasavio.ee.core_ui.R as CoreR
import com.quasavio.ee.core_ui.appbar.ForusTopAppBar
import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.components.button.ForusButtonDefaults
import com.quasavio.ee.core_ui.components.button.ForusButtonIcon
import com.quasavio.ee.core_ui.components.button.ForusButtonText
import com.quasavio.ee.core_ui.dialog.DatePickerDialog
import com.quasavio.ee.core_ui.dialog.DefaultSelectableDates
import com.quasavio.ee.core_ui.dialog.TimePickerDialog
import com.quasavio.ee.core_ui.extensions.titleLarge
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.secondary
import com.quasavio.ee.core_ui.theme.zombieGrey100
import com.quasavio.ee.core_ui.util.findActivity
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.core_ui.util.setSoftInputModeAlwaysHidden
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.trip.presentation.scheduled.datetime.ScheduledTripDateTimeUiState

/**
 * The screen keeps no date or time of its own: it reads strings and millisecond bounds from state
 * and reports picks through state.onDateSelected and state.onTimeSelected. isEditMode only swaps
 * the bottom label, because onContinueClick is called either way.
 */
@Composable
fun ScheduledTripDateTimeScreen(
    state: ScheduledTripDateTimeUiState,
    isEditMode: Boolean = false,
    onNavigateUp: () -> Unit,
    onContinueClick: () -> Unit,
) {
    val context = LocalContext.current

    // These flags use plain remember rather than rememberSaveable, so an open dialog is closed
    // again after a configuration change. The pills set them to true and the dialog callbacks set
    // them back to false.
    var displayDatePicker by remember { mutableStateOf(false) }
    var displayTimePicker by remember { mutableStateOf(false) }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            ForusTopAppBar(
                onNavigationIconClick = onNavigateUp,
            )
        },
        bottomBar = {
            val buttonText = if (isEditMode) {
                // In edit mode the action reads as a save, since the same callback commits the
                // change rather than moving forward.
                stringResource(CoreR.string.save)
            } else {
                stringResource(CoreR.string.trip_scheduled_datetime_button)
            }
            ForusButton(
                onClick = onContinueClick,
                modifier = Modifier
                    .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 30.dp)
                    .fillMaxWidth(),
                text = buttonText,
            )
        },
        containerColor = MaterialTheme.colors.surface,
        content = { innerPadding ->
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                // innerPadding comes before verticalScroll so the scrolling area stays clear of
                // the top and bottom bars. The 24 dp padding after it lies inside the scrolled
                // content and moves with it.
                Column(
                    modifier = Modifier
                        .padding(innerPadding)
                        .verticalScroll(rememberScrollState())
                        .padding(vertical = 24.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Image(
                        modifier = Modifier.padding(top = 24.dp),
                        painter = painterResource(R.drawable.img_sch_clock),
                        contentDescription = null,
                    )
                    Text(
                        modifier = Modifier.padding(
                            start = 84.dp,
                            top = 4.dp,
                            end = 84.dp,
                            bottom = 0.dp,
                        ),
                        style = MaterialTheme.typography.titleLarge,
                        text = stringResource(id = CoreR.string.trip_scheduled_datetime_title),
                        color = MaterialTheme.colors.primary,
                        textAlign = TextAlign.Center,
                    )

                    // The pills only display the state's text. Tapping one just raises a flag, and
                    // the dialog below reacts to it.
                    DateTimeButtons(
                        modifier = Modifier
                            .padding(top = 75.dp),
                        date = state.date.getStringOrEmpty(),
                        time = state.time.getStringOrEmpty(),
                        onDateClick = { displayDatePicker = true },
                        onTimeClick = { displayTimePicker = true },
                    )
                }
            }
        },
    )

    if (displayDatePicker) {
        // This state is created only while the dialog is in composition. Each opening therefore
        // starts again from state.selectedDateMs, and an earlier unconfirmed choice is dropped.
        // Dates outside minAllowedDateMs..maxAllowedDateMs are offered as not selectable.
        val datePickerState = rememberDatePickerState(
            initialSelectedDateMillis = state.selectedDateMs,
            selectableDates = DefaultSelectableDates(
                minAllowedDateMillis = state.minAllowedDateMs,
                maxAllowedDateMillis = state.maxAllowedDateMs
            )
        )
        // The picked date goes straight to the state callback. Here the flag is cleared only
        // through onDismissRequest.
        DatePickerDialog(
            state = datePickerState,
            onDismissRequest = { displayDatePicker = false },
            onDateSelected = state.onDateSelected,
        )
    }

    if (displayTimePicker) {
        // As with the date, the hour and minute are re-read from state on each opening.
        val timePickerState = rememberTimePickerState(
            initialHour = state.selectedHour,
            initialMinute = state.selectedMinute,
        )
        // Only onConfirm reports a value, and it sends the hour and minute before clearing the
        // flag. Dismiss and cancel just close the dialog, so the state keeps its previous time.
        TimePickerDialog(
            state = timePickerState,
            showCancelButton = true,
            onDismiss = { displayTimePicker = false },
            onCancel = { displayTimePicker = false },
            onConfirm = {
                state.onTimeSelected(timePickerState.hour, timePickerState.minute)
                displayTimePicker = false
            }
        )
    }

    // Keeps the soft keyboard hidden whenever the time picker is closed
    LaunchedEffect(displayTimePicker) {
        // The effect restarts whenever the flag changes. It also runs on first composition, when
        // the flag is still false, so the keyboard is hidden as soon as the screen appears.
        if (!displayTimePicker) {
            context.findActivity().setSoftInputModeAlwaysHidden()
        }
    }
}

/**
 * Lays the date pill first and the time pill second in one row, 16 dp apart and vertically
 * centred.
 */
@Composable
private fun DateTimeButtons(
    modifier: Modifier,
    date: String,
    time: String,
    onDateClick: () -> Unit,
    onTimeClick: () -> Unit,
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        DateTimeButton(text = date, onClick = onDateClick)
        DateTimeButton(text = time, onClick = onTimeClick)
    }
}

/**
 * Each pill shows its text, an 8 dp gap, then a 16 dp edit icon. Text and icon share the secondary
 * colour on a zombieGrey100 background with 8 dp corners.
 */
@Composable
private fun DateTimeButton(text: String, onClick: () -> Unit) {
    ForusButton(
        onClick = onClick,
        shape = RoundedCornerShape(8.dp),
        colors = ForusButtonDefaults.buttonColors(
            backgroundColor = zombieGrey100,
        ),
        content = {
            ForusButtonText(
                text = text,
                color = secondary
            )
            Spacer(modifier = Modifier.width(8.dp))
            ForusButtonIcon(
                iconId = CoreR.drawable.ic_edit_16,
                tint = secondary,
            )
        }
    )
}

/**
 * Builds a sample state around the current time. The date and time labels are fixed strings and
 * are not derived from the timestamps.
 */
@Preview
@Composable
private fun ScreenPreview() {
    val now = System.currentTimeMillis()
    // The L suffix makes the product a Long: 60 × 60 × 1000 = 3,600,000 ms in an hour, and 24 × 60
    // × 60 × 1000 = 86,400,000 ms in a day.
    val oneHourInMs = 60 * 60 * 1000L
    val oneDayInMs = 24 * 60 * 60 * 1000L
    // Dates from one day before now to one day after are selectable, and the initial date is one
    // hour ahead. selectedHour and selectedMinute are not set here, so the time picker opens at
    // the constructor's defaults.
    val state = ScheduledTripDateTimeUiState(
        date = "Thu 1. Feb".uiTextRaw(),
        time = "15:00".uiTextRaw(),
        selectedDateMs = now + oneHourInMs,
        selectedDateTimeMs = now,
        minAllowedDateMs = now - oneDayInMs,
        maxAllowedDateMs = now + oneDayInMs
    )
    // The theme wrapper supplies the MaterialTheme colours and typography that the screen reads.
    ForusTheme {
        Surface {
            ScheduledTripDateTimeScreen(
                state = state,
                onNavigateUp = {},
                onContinueClick = {}
            )
        }
    }
}
