/*
 * Draws the footer row for an active trip, with an optional cancel button at the start and an
 * optional share control at the end. The caller's two flags decide which controls appear, and its
 * callbacks are handed straight to their click handlers without any state kept here. A preview
 * renders the footer inside the app theme.
 */
package com.quasavio.ee.trip.ui.active_trip

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.components.button.CancelButton
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.trip.R

@Composable
fun ActiveTripFooter(
    isCancelVisible: Boolean,
    isShareVisible: Boolean,
    onCancelClick: () -> Unit,
    onShareClick: () -> Unit,
) {
    // The 44dp minimum height keeps the row from collapsing to zero height when both flags are
    // false.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 44.dp)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (isCancelVisible) {
            CancelButton(
                textColor = MaterialTheme.colors.secondary,
                onClick = onCancelClick
            )
        }

        // The weighted spacer is always present and takes all leftover width, so the share control
        // stays at the end even when cancel is hidden.
        Spacer(modifier = Modifier.weight(1f))

        if (isShareVisible) {
            ShareTripButton(
                onClick = onShareClick
            )
        }
    }
}

@Composable
fun ShareTripButton(
    onClick: () -> Unit,
) {
    // The click handler sits on the whole row, so tapping either the icon or the label calls
    // onClick.
    Row(
        modifier = Modifier
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_share_location_24),
            contentDescription = "share trip",
            modifier = Modifier.size(24.dp),
            tint = MaterialTheme.colors.primary
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = stringResource(com.quasavio.ee.core_ui.R.string.trip_details_share),
            color = MaterialTheme.colors.onSurface,
            style = MaterialTheme.typography.body1
        )
    }
}

@Preview
@Composable
fun PreviewActiveTripFooter() {
    // The theme wrapper gives MaterialTheme its colors and typography; with share hidden, only the
    // cancel button renders.
    ForusTheme {
        ActiveTripFooter(
            isCancelVisible = true,
            isShareVisible = false,
            onCancelClick = {},
            onShareClick = {},
        )
    }
}
