/*
 * Shows a rounded button with a timer icon and the schedule-later label. A count badge is layered
 * over the button's top-right corner when the count is positive. A Box stacks the button and the
 * badge in that order, so the badge draws on top. The caller's modifier goes to the button alone.
 * The click callback is passed straight through, and the badge itself takes no input.
 */
package com.quasavio.ee.trip.ui.scheduled.widget

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.trip.R

@Composable
fun ScheduledLaterButton(
    modifier: Modifier,
    badgeCount: Int,
    onClick: () -> Unit
) {
    // The Box gets a fresh Modifier rather than the caller's, so it just wraps its content. Any
    // size or placement passed in shapes only the button.
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopEnd
    ) {
        ForusButton(
            modifier = modifier,
            shape = RoundedCornerShape(16.dp),
            onClick = onClick,
            contentPadding = PaddingValues(
                start = 12.dp, top = 10.dp,
                end = 12.dp, bottom = 10.dp,
            ),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The content description is null, so the icon adds nothing to accessibility
                // output, and the text beside it carries the meaning.
                Icon(Icons.Outlined.Timer, null, Modifier.size(12.dp))
                Text(
                    text = stringResource(id = R.string.schedule_later),
                    style = MaterialTheme.typography.labelMedium,
                    modifier = Modifier.padding(4.dp)
                )
            }
        }

        // The badge appears only for counts above zero, so zero or negative counts hide it.
        // Because it is composed after the button, it draws on top of the button at the TopEnd
        // corner.
        if (badgeCount > 0)
            ScheduledBadge(badgeCount)
    }
}

@Preview
@Composable
private fun LaterButtonPreview() {
    ForusTheme {
        // The preview uses a count of 3, so the badge is visible.
        ScheduledLaterButton(
            modifier = Modifier,
            badgeCount = 3,
            onClick = {}
        )
    }
}
