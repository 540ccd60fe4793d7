/*
 * Draws one waypoint as a rounded, filled row that spans its parent's width and is at least 50 dp
 * tall. The caller supplies the text, the optional click handler and the trailing content, and the
 * row holds no state of its own.
 */
package com.quasavio.ee.trip.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.extensions.TypographyMaterial3
import com.quasavio.ee.core_ui.theme.plumInput
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.trip.R

/**
 * A waypoint shown as a field-like label: the point icon, the address on one line, then
 * afterIconContent at the end. Clickable only when onClick is given.
 */
@Composable
fun WaypointLabel(
    modifier: Modifier = Modifier,
    text: String,
    onClick: (() -> Unit)? = null,
    afterIconContent: @Composable () -> Unit = {},
) {
    // The same shape goes to both clip and background, so the fill and the click ripple share the
    // 8 dp corners.
    val shape = RoundedCornerShape(8.dp)
    // When onClick is null, the empty Modifier is chained instead, so the row gets no click
    // semantics or ripple at all, not a click that does nothing.
    val clickableModifier = onClick?.let { Modifier.clickable(onClick = it) } ?: Modifier
    // Order matters here: clip comes before the clickable modifier, so the ripple stays inside the
    // rounded corners, and the caller's modifier sits outside the fill.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 50.dp)
            // A content that fills the height (the Schedule button) takes the row's own height.
            .height(IntrinsicSize.Min)
            .clip(shape)
            .background(plumInput, shape)
            .then(clickableModifier),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Color.Unspecified keeps the drawable's own colours. A null contentDescription keeps the
        // icon out of accessibility, so only the text is announced.
        Icon(
            modifier = Modifier.padding(start = 11.dp, end = 8.dp),
            painter = painterResource(id = R.drawable.ic_point_end_22),
            contentDescription = null,
            tint = Color.Unspecified,
        )
        // weight(1f) gives the text whatever width the icon and the trailing content leave. A long
        // address is cut with an ellipsis instead of pushing afterIconContent out of the row.
        Text(
            modifier = Modifier.weight(1f),
            text = text,
            color = primary,
            style = TypographyMaterial3.titleMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The trailing content comes straight after the text with no padding from this row, so any
        // spacing has to come from that content.
        afterIconContent()
    }
}
