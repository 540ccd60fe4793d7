/*
 * Wraps CommentCell in a clickable, full-width Material Card, so a tap anywhere on the card
 * surface calls onClick. The comment and maxLines are passed through unchanged.
 */
package com.quasavio.ee.trip.ui.comment

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.ZombieGrey50

/**
 * The Card overload that takes onClick is marked experimental in Material, so this opt-in is
 * required for it to compile.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun CommentWidget(
    modifier: Modifier = Modifier,
    comment: String?,
    onClick: () -> Unit,
    maxLines: Int = Int.MAX_VALUE
) {
    // fillMaxWidth comes before padding, so the card surface sits 8dp in from each side edge. The
    // two-argument RoundedCornerShape sets only topStart and topEnd, which leaves the bottom
    // corners square.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = 8.dp,
                vertical = 0.dp
            ),
        onClick = onClick,
        shape = RoundedCornerShape(16.dp, 16.dp),
        backgroundColor = ZombieGrey50,
        elevation = 4.dp
    ) {
        // This inner padding separates the icon and text from the card's edges.
        CommentCell(
            modifier = Modifier.padding(
                horizontal = 16.dp,
                vertical = 12.dp
            ),
            comment = comment,
            maxLines = maxLines,
        )
    }
}

@Preview
@Composable
private fun CommentWidgetPreviews() {
    ForusTheme {
    }
}
