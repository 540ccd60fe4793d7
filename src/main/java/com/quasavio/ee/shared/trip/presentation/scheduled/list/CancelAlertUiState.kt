/*
 * Builds the alert shown before a scheduled trip is cancelled, with fixed image and text resource
 * keys. The primary button runs onCancelTrip and the secondary runs onKeepTrip; dismissing the
 * alert calls onDismiss.
 */
package com.quasavio.ee.shared.trip.presentation.scheduled.list

import com.quasavio.ee.shared.core.presentation.alert.AlertUiState
import com.quasavio.ee.shared.core.util.uiTextResource

fun cancelAlertUiState(
    onCancelTrip: () -> Unit,
    onKeepTrip: () -> Unit,
    onDismiss: () -> Unit
): AlertUiState = AlertUiState(
    imageKey = "img_scheduled_cancel",
    title = uiTextResource("trip_scheduled_cancel_alert_title"),
    message = uiTextResource("trip_scheduled_cancel_alert_message"),
    primaryButtonText = uiTextResource("trip_scheduled_cancel_alert_action_primary"),
    secondaryButtonText = uiTextResource("trip_scheduled_cancel_alert_action_secondary"),
    onPrimaryClicked = onCancelTrip,
    onSecondaryClicked = onKeepTrip,
    onDismissRequested = onDismiss
)
