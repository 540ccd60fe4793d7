/*
 * Builds the alert that explains which location permission the trip location-sharing feature
 * needs, choosing the message from the OS version and the granted permissions.
 * PermissionInstructionDialog supplies the image, title and buttons, and gets its message from
 * getMessage. getMessage picks the text and bolds the permission label inside it.
 */
package com.quasavio.ee.trip.ui.share_location

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.os.Build
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.dialog.ForusAlertDialog
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.util.hasPermission
import com.quasavio.ee.trip.R as TripR

/**
 * Dismissing the dialog outside its buttons calls onCancel, the same as the secondary button.
 */
@Composable
fun PermissionInstructionDialog(
    onCancel: () -> Unit,
    onProceed: () -> Unit
) {
    ForusAlertDialog(
        imageResId = TripR.drawable.img_share_loc_driver,
        title = stringResource(R.string.trip_share_loc_w_driver_alert_title),
        message = { Text(getMessage()) },
        onPrimaryClick = onProceed,
        onSecondaryClick = onCancel,
        onDismissRequest = onCancel,
        primaryButtonText = stringResource(id = R.string.ok),
        secondaryButtonText = stringResource(id = R.string.cancel)
    )
}

@Composable
internal fun getMessage(): AnnotatedString {
    val context = LocalContext.current
    val allTimeLabel = getAllTimeLabel()
    val preciseLabel = stringResource(R.string.location_permission_precise)

    // The label that appears inside the message is shown in bold
    val (message, underlinedString) = when {
        // Devices before Q have no separate background location permission, so the plain message
        // is used and nothing is bolded.
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ->
            stringResource(
                R.string.trip_share_loc_w_driver_regular_permission_alert_message
            ) to null
        // Without background access, the message names the "all the time" option; once it is
        // granted, it names the precise option.
        !context.hasPermission(permission = ACCESS_BACKGROUND_LOCATION) ->
            stringResource(
                R.string.trip_share_loc_w_driver_background_permission_alert_message,
                allTimeLabel
            ) to allTimeLabel
        else ->
            stringResource(
                R.string.trip_share_loc_w_driver_background_permission_alert_message,
                preciseLabel
            ) to preciseLabel
    }
    // If the label is absent from the formatted text, indexOf gives -1 and no style is added. With
    // the label at index 7 and 18 characters long, the style spans 7 to 25, end exclusive.
    val startIndex = underlinedString?.let { message.indexOf(it) } ?: -1
    val endIndex = startIndex + (underlinedString?.length ?: 0)
    return buildAnnotatedString {
        append(message)
        if (startIndex >= 0) {
            addStyle(SpanStyle(fontWeight = FontWeight.Bold), startIndex, endIndex)
        }
    }
}

@Composable
private fun getAllTimeLabel(): String =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // From R onward, the system's localized label is used, so the text matches the wording on
        // the settings screen.
        LocalContext.current.packageManager.backgroundPermissionOptionLabel.toString()
    } else {
        stringResource(id = R.string.location_permission_allow_all_the_time)
    }

@Preview
@Composable
private fun BackgroundPermissionRationalePreview() {
    ForusTheme {
        ForusAlertDialog(
            imageResId = TripR.drawable.img_share_loc_driver,
            title = stringResource(R.string.leave_remark_title),
            message = { Text(AnnotatedString("sdljnd rwk ret efwibb r ibkbfib wdjibr b ")) },
            onDismissRequest = {},
            onPrimaryClick = {},
            secondaryButtonText = "Cancel",
            primaryButtonText = "Skip",
        )
    }
}
