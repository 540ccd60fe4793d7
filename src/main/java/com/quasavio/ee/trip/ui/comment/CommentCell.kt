/*
 * Draws a 24dp comment icon followed by either the given comment in a rounded bubble or, when the
 * comment is null, a prompt text taken from a string resource. The null check decides both the
 * row's vertical alignment and which Text branch is drawn. Only a null comment shows the prompt;
 * an empty string still takes the bubble branch. maxLines limits only the comment text and is
 * never applied to the prompt.
 */
package com.quasavio.ee.trip.ui.comment

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.extensions.bodyMedium
import com.quasavio.ee.core_ui.extensions.labelLarge
import com.quasavio.ee.core_ui.theme.ZombieGrey100

@Composable
fun CommentCell(
    modifier: Modifier = Modifier,
    comment: String?,
    maxLines: Int = Int.MAX_VALUE
) {
    // With a comment, which may wrap over several lines, the icon stays pinned to the top; with
    // the prompt, the icon is centred against it.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = if (comment == null) Alignment.CenterVertically else Alignment.Top
    ) {
        // contentDescription is null, so accessibility services skip the icon. Color.Unspecified
        // draws the drawable in its own colours instead of tinting it.
        Icon(
            painter = painterResource(id = com.quasavio.ee.trip.R.drawable.ic_comment_primary_24),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = Color.Unspecified
        )
        if (comment != null) {
            // With the default maxLines of Int.MAX_VALUE nothing is cut off. Ellipsis shows only
            // when a caller passes a lower limit, such as 3 in the preview.
            Text(
                text = comment,
                modifier = Modifier
                    .background(ZombieGrey100, RoundedCornerShape(12.dp))
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                color = MaterialTheme.colors.primary,
                overflow = TextOverflow.Ellipsis,
                maxLines = maxLines,
                style = MaterialTheme.typography.bodyMedium
            )
        } else {
            // The 30dp corners and 10dp vertical padding, against 12dp and 8dp for the comment,
            // make the prompt a pill shape.
            Text(
                text = stringResource(id = R.string.trip_add_comment_screen_title),
                modifier = Modifier
                    .background(ZombieGrey100, RoundedCornerShape(30.dp))
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                color = MaterialTheme.colors.primary,
                style = MaterialTheme.typography.labelLarge
            )
        }
    }
}

/**
 * Shows the prompt state, an untruncated long comment, and the same comment cut to three lines.
 */
@Preview
@Composable
private fun CommentCellPreviews() {
    Column(
        modifier = Modifier.background(Color.White)
    ) {
        CommentCell(
            comment = null
        )
        Spacer(modifier = Modifier.height(8.dp))
        CommentCell(
            comment = "Lorem ipsum dolor sit amet, mel fugit facilisis vituperatoribus at. Ad cum vitae facete adipisci. Lorem ipsum dolor sit amet, mel fugit facilisis vituperatoribus at."
        )
        Spacer(modifier = Modifier.height(8.dp))
        CommentCell(
            comment = "Lorem ipsum dolor sit amet, mel fugit facilisis vituperatoribus at. Ad cum vitae facete adipisci. Lorem ipsum dolor sit amet, mel fugit facilisis vituperatoribus at.",
            maxLines = 3
        )
    }
}
