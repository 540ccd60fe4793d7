/*
 * Draws a tappable cancel control: a stop icon, an 8 dp gap and the localized cancel label sit in
 * one vertically centred row. Tapping anywhere in the row runs the caller's onClick.
 */
package com.quasavio.ee.core_ui.components.button

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.R

@Composable
fun CancelButton(
    modifier: Modifier = Modifier,
    textColor: Color = MaterialTheme.colors.onSurface,
    onClick: () -> Unit
) {
    // The caller's modifier comes before clickable, so any padding it adds sits outside the tap
    // area, while size limits it sets also bound the clickable row.
    Row(
        modifier = modifier.clickable{
            onClick()
        },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is always tinted with the theme's secondary colour, so textColor changes only
        // the label.
        Icon(
            painter = painterResource(R.drawable.ic_stop_24),
            tint = MaterialTheme.colors.secondary,
            contentDescription = "cancel",
            modifier = Modifier.size(24.dp)
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = stringResource(id = R.string.cancel),
            color = textColor,
            style = MaterialTheme.typography.body1
        )
    }
}
