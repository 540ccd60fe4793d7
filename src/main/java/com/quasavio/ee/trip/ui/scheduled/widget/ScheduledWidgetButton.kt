/*
 * Draws a 60dp circular button in the primary colour around a 24dp icon, with a count badge over
 * its top-right corner when the count is positive; a tap calls the caller's onClick.
 */
package com.quasavio.ee.trip.ui.scheduled.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.trip.R

@Composable
fun ScheduledWidgetButton(
    modifier: Modifier = Modifier,
    badgeCount: Int,
    onClick: () -> Unit,
) {
    // TopEnd alignment places every later child at the top-right corner, so the badge overlaps the
    // button's edge.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopEnd,
    ) {
        IconButton(
            onClick = onClick,
            modifier = Modifier
                .size(60.dp)
                .background(color = primary, shape = CircleShape),
        ) {
            // Color.Unspecified keeps the drawable's own colours instead of the IconButton's
            // default tint.
            Icon(
                modifier = Modifier.size(24.dp),
                painter = painterResource(id = R.drawable.ic_scheduled_location_time),
                contentDescription = null,
                tint = Color.Unspecified,
            )
        }
        // The badge is shown only when there is something scheduled
        if (badgeCount > 0) {
            // Declared after the IconButton, so it is drawn on top of it.
            ScheduledBadge(badgeCount)
        }
    }
}

@Preview
@Composable
private fun ScheduledWidgetButtonPreview() {
    ForusTheme {

    }
}
