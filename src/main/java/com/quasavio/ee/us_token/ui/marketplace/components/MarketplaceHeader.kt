/*
 * Draws a marketplace section header: a title on the left and, when a button state is given, an
 * outlined action button at the far right. MarketplaceHeader lays out the row and passes the
 * optional MarketplaceActionButtonUiState to MarketplaceActionButton, which reads its enabled
 * flag, title and onClick. Every value comes from the caller's parameters or the theme.
 */
package com.quasavio.ee.us_token.ui.marketplace.components

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.extensions.labelLarge
import com.quasavio.ee.core_ui.extensions.titleLarge
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceActionButtonUiState

@Composable
fun MarketplaceHeader(
    modifier: Modifier = Modifier,
    title: String,
    titleColor: Color = MaterialTheme.colors.primary,
    actionButton: MarketplaceActionButtonUiState? = null,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight with fill = false gives a long title only the width left after the spacer and
        // button, while a short title keeps its own width and SpaceBetween pushes the button to
        // the end.
        Text(
            text = title,
            modifier = Modifier.weight(1f, fill = false),
            color = titleColor,
            style = MaterialTheme.typography.titleLarge,
        )
        // With a null action button the row holds only the title, with no gap.
        if (actionButton != null) {
            Spacer(Modifier.width(8.dp))
            MarketplaceActionButton(actionButton)
        }
    }
}

@Composable
fun MarketplaceActionButton(state: MarketplaceActionButtonUiState) {
    // One shape serves both border and clip, so the click ripple stays inside the rounded outline.
    val shape = RoundedCornerShape(12.dp)
    // Disabled buttons are shown faded out
    val alpha = if (state.enabled) 1f else 0.2f
    // The enabled flag also turns clickable off, so a faded button ignores taps rather than
    // calling onClick.
    Box(
        modifier = Modifier
            .alpha(alpha)
            .widthIn(min = 128.dp)
            .height(32.dp)
            .border(
                width = 2.dp,
                color = MaterialTheme.colors.primary,
                shape = shape
            )
            .clip(shape)
            .clickable(
                enabled = state.enabled,
                onClick = state.onClick
            )
            .padding(horizontal = 8.dp, vertical = 0.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Text wider than the space the button gets ends in an ellipsis on one line instead of
        // wrapping past the fixed 32 dp height.
        Text(
            text = state.title.getStringOrEmpty(),
            color = MaterialTheme.colors.primary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
