/*
 * Draws a 60dp top bar whose background fades from white at the top to transparent at the bottom.
 * It holds a round white shadowed button with the navigation icon and, when a title is given, a
 * one-line title pushed to the end edge. The caller supplies the click handler, and the icon
 * defaults to a chevron drawable.
 */
package com.quasavio.ee.payment.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.extensions.titleLarge
import com.quasavio.ee.core_ui.util.mirror

/**
 * navigationIcon is a drawable resource id that is handed to painterResource. A null title leaves
 * the row with only the button.
 */
@Composable
fun TopAppBar(
    navigationIcon: Int = R.drawable.ic_chevron_left_fat_32,
    title: String? = null,
    onNavigationIconClick: () -> Unit,
) {
    val colors = listOf(Color.White, Color.Transparent)
    // drawBehind and pointerInput come before padding, so the gradient and the touch-blocking area
    // span the full row, including the 18dp horizontal insets.
    Row(
        modifier = Modifier
            .drawBehind { drawRect(Brush.verticalGradient(colors)) }
            .height(60.dp)
            .pointerInput(Unit) { /* Consume touch events */ }
            .padding(horizontal = 18.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Shadow comes before clip so the shadow is drawn outside the circle. Clip comes before
        // clickable so the press ripple stays circular.
        Box(
            modifier = Modifier
                .shadow(
                    elevation = 2.dp,
                    shape = CircleShape,
                )
                .size(42.dp)
                .clip(CircleShape)
                .background(color = Color.White, shape = CircleShape)
                .clickable(onClick = onNavigationIconClick),
            contentAlignment = Alignment.Center
        ) {
            // A 32dp icon inside the 42dp circle leaves 5dp on each side. A null
            // contentDescription gives screen readers no label for this button.
            Icon(
                painter = painterResource(id = navigationIcon),
                contentDescription = null,
                modifier = Modifier
                    .size(32.dp)
                    .mirror(),
                tint = MaterialTheme.colors.primary,
            )
        }
        // weight(1f) gives the title all remaining width, so TextAlign.End places it against the
        // far edge. Longer text is cut to one line.
        if (title != null) {
            Text(
                title,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colors.primary,
                textAlign = TextAlign.End,
                maxLines = 1,
                style = MaterialTheme.typography.titleLarge,
            )
        }
    }
}
