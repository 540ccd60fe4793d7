/*
 * Draws a count as white small label text centred in a rounded pill filled with the theme's
 * secondary colour. The count is shown as given: zero and negative values are printed as they are.
 * The badge's size follows the text but never drops below a 20dp square.
 */
package com.quasavio.ee.trip.ui.scheduled.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.extensions.labelSmall
import com.quasavio.ee.core_ui.theme.secondary

@Composable
fun ScheduledBadge(count: Int) {
    // Padding comes after background, so it lies inside the coloured area. The 10dp corner radius
    // is half the 20dp minimum height. A one-digit count whose text plus 14dp of padding stays
    // under 20dp therefore gives a circle, and wider counts stretch it into a pill.
    Box(
        modifier = Modifier
            .sizeIn(minWidth = 20.dp, minHeight = 20.dp)
            .background(secondary, RoundedCornerShape(10.dp))
            .padding(horizontal = 7.dp, vertical = 2.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = count.toString(),
            color = Color.White,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
