/*
 * Draws a compact secondary action as a rounded grey row holding an optional leading icon, one
 * line of text and an optional trailing icon, all tinted with contentColor. Click handling is
 * added only when onClick is given, and the caller's modifier is applied before the button's own
 * styling.
 */
package com.quasavio.ee.core_ui.components.button

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.theme.ZombieGrey100
import com.quasavio.ee.core_ui.theme.primary

/**
 * A light grey pill with primary-coloured text and optional icons either side. Without onClick it
 * is not clickable and shows no ripple.
 */
@Composable
fun SecondaryButton(
    modifier: Modifier = Modifier,
    text: String,
    @DrawableRes leadingIconId: Int? = null,
    @DrawableRes trailingIconId: Int? = null,
    gap: Dp = 8.dp,
    contentColor: Color = primary,
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
    onClick: (() -> Unit)? = null,
) {
    val shape = RoundedCornerShape(30.dp)
    // Without onClick an empty Modifier is used, so the row gets no click handling or ripple.
    val clickableModifier = onClick?.let { Modifier.clickable(onClick = it) } ?: Modifier
    // Order matters here. clip comes before background and the click modifier so the ripple is cut
    // to the 30dp pill, and contentPadding comes last so the padded area is clickable too.
    // heightIn keeps the row at least 40dp tall even with small padding.
    Row(
        modifier = modifier
            .heightIn(min = 40.dp)
            .clip(shape)
            .background(ZombieGrey100, shape)
            .then(clickableModifier)
            .padding(contentPadding),
        horizontalArrangement = Arrangement.spacedBy(gap, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The leading icon is 16dp and the trailing one 10dp. spacedBy puts gap only between the
        // children that exist and centres them when the row is wider.
        leadingIconId?.let { ForusButtonIcon(iconId = it, size = 16.dp, tint = contentColor) }
        // Long text is cut to one line with an ellipsis instead of making the pill taller.
        ForusButtonText(text = text, color = contentColor, maxLines = 1, overflow = TextOverflow.Ellipsis)
        trailingIconId?.let { ForusButtonIcon(iconId = it, size = 10.dp, tint = contentColor) }
    }
}
