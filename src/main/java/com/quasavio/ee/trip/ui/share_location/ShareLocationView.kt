/*
 * Renders a circular share-location toggle, optionally with a dismissible onboarding tooltip
 * beside it, driven by a ShareLocationUiState. The button shows as on only when the state's flag
 * is set and background-location permission is granted. Tapping it while it is off and permission
 * is missing opens an instruction dialog, and only proceeding from that dialog requests the
 * permission. A LaunchedEffect keyed on the grant status then switches sharing on once the grant
 * arrives, and each user step is reported through state.log.
 */
package com.quasavio.ee.trip.ui.share_location

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.extensions.labelLarge
import com.quasavio.ee.core_ui.permissions.BackgroundLocationPermissionState
import com.quasavio.ee.core_ui.permissions.isGranted
import com.quasavio.ee.core_ui.permissions.rememberBackgroundLocationPermissionState
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.ZombieGrey800
import com.quasavio.ee.shared.trip.presentation.share_location.ShareLocationUiState

@Composable
fun ShareLocationView(
    state: ShareLocationUiState,
    permissionState: BackgroundLocationPermissionState = rememberBackgroundLocationPermissionState(),
) {
    // Holds the grant status seen at the last effect run, and is reset when a different
    // permissionState object is passed in; because it starts from the current status, a permission
    // already granted at first composition does not force sharing on.
    var wasPermissionGranted by remember(permissionState) {
        mutableStateOf(permissionState.status.isGranted())
    }

    var showPermissionInstruction by remember { mutableStateOf(false) }

    val hasPermission = permissionState.status.isGranted()

    // Example: permission granted but the state flag false gives off; the flag true but permission
    // revoked also gives off, so the stored choice survives while the button reflects what can
    // actually run.
    val isShareLocationOn = hasPermission && state.isShareLocationOn

    // Runs at first composition and again only when hasPermission flips. Example: it was false and
    // the user grants in the system dialog, so the effect turns sharing on and records true, which
    // stops later runs from repeating it. A revocation only records false and leaves the state
    // flag untouched.
    LaunchedEffect(hasPermission) {
        state.log("Permission status changed. Granted: $hasPermission")
        // Turn sharing on once the permission has just been granted
        if (!wasPermissionGranted && hasPermission) {
            state.onIsShareLocationOnChange(true)
        }
        wasPermissionGranted = hasPermission
    }

    Row(
        modifier = Modifier.padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
        verticalAlignment = Alignment.Top,
    ) {
        if (state.showTooltip) {
            // The weight with fill = false lets the tooltip shrink to share the Row with the fixed
            // 52dp button instead of pushing it out, without stretching when the text is short.
            InfoTooltip(modifier = Modifier.weight(1f, fill = false), onDismissClick = state.onCloseTooltipClick)
        }

        LocationButton(
            modifier = Modifier.padding(bottom = 8.dp),
            isOn = isShareLocationOn,
            onClick = {
                if (isShareLocationOn) {
                    state.onIsShareLocationOnChange(false)
                } else {
                    // When sharing is off and permission is granted, sharing is enabled directly;
                    // without permission the state is not changed here, and only the dialog is
                    // opened.
                    if (hasPermission) {
                        state.onIsShareLocationOnChange(true)
                    } else {
                        state.log("Show permission instruction dialog")
                        showPermissionInstruction = true
                    }
                }
            }
        )
    }

    // Dialog visibility lives only in this composable, not in the UI state; both buttons hide it,
    // and the result of the request returns through the permission status and the effect above.
    if (showPermissionInstruction) {
        PermissionInstructionDialog(
            onCancel = {
                state.log("Cancel permission instruction dialog")
                showPermissionInstruction = false
            },
            onProceed = {
                state.log("Hide permission instruction dialog")
                state.log("Request permission")
                showPermissionInstruction = false
                permissionState.requestPermission()
            }
        )
    }
}

@Composable
private fun InfoTooltip(modifier: Modifier, onDismissClick: () -> Unit) {
    Row(
        modifier = modifier
            .shadow(2.dp, RoundedCornerShape(12.dp))
            .background(Color.White, RoundedCornerShape(12.dp))
            .padding(start = 16.dp, top = 10.dp, end = 8.dp, bottom = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = stringResource(id = R.string.trip_share_loc_w_driver_onboarding_message),
            modifier = Modifier.weight(1f, fill = false),
            color = MaterialTheme.colors.primary,
            style = MaterialTheme.typography.labelLarge,
        )
        // The close icon is the only clickable part of the tooltip, so taps on the text do
        // nothing.
        Icon(
            painter = painterResource(id = R.drawable.ic_close_24),
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
                .clickable(onClick = onDismissClick),
            tint = MaterialTheme.colors.primary
        )
    }
}

@Composable
private fun LocationButton(modifier: Modifier, isOn: Boolean, onClick: () -> Unit) {
    // The shadow is applied before the clip so it is drawn outside the circle, and the clip comes
    // before clickable so the press ripple stays inside it.
    Box(
        modifier = modifier
            .shadow(2.dp, CircleShape)
            .size(52.dp)
            .clip(CircleShape)
            .background(Color.White, CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The icon and its tint both follow isOn: the sharing icon in the secondary color when on,
        // and the location-off icon in ZombieGrey800 when off.
        val iconResId = if (isOn) {
            com.quasavio.ee.trip.R.drawable.ic_share_location_24
        } else {
            com.quasavio.ee.trip.R.drawable.ic_location_off_24
        }
        Icon(
            painter = painterResource(id = iconResId),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = if (isOn) MaterialTheme.colors.secondary else ZombieGrey800,
        )
    }
}

@Preview
@Composable
private fun ShareLocationViewPreview() {
    ForusTheme {
    }
}
