/*
 * Builds two list rows: a suggestion drawn from a SuggestionUiModel, and the fixed "set location
 * on map" entry. Both use a 36 dp horizontal inset and a primary titleMedium title, so they line
 * up when listed together. Neither holds state, and both get their click from the modifier the
 * caller passes in. Two R classes are imported: core_ui's as R for the strings, and the trip
 * module's as TripR for the map icon.
 */
package com.quasavio.ee.trip.ui.route

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.extensions.TypographyMaterial3
import com.quasavio.ee.core_ui.theme.ZombieGrey500
import com.quasavio.ee.core_ui.theme.ZombieGrey900
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.util.drawableResId
import com.quasavio.ee.shared.feature.location.presentation.suggestions.SuggestionUiModel
import com.quasavio.ee.trip.R as TripR

/**
 * One suggestion row: the icon named by iconKey (none when no drawable has that name), the title
 * and, when not blank, the subtitle. clickModifier makes the row itself, not the divider, clickable.
 */
@Composable
fun SuggestionItem(
    uiModel: SuggestionUiModel,
    clickModifier: Modifier = Modifier,
    needsDivider: Boolean = true,
) {
    // The outer Column stacks the row and the optional divider, so the divider sits below the
    // click area rather than inside it.
    Column(modifier = Modifier.fillMaxWidth()) {
        // clickModifier heads the chain, so the padding lies inside the clickable area: taps on
        // the 36 dp side margins and the 12 dp vertical padding count, and the ripple covers the
        // whole padded row.
        Row(
            modifier = clickModifier
                .fillMaxWidth()
                .padding(horizontal = 36.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // When this is null, both the icon and its 12 dp end padding are skipped, so the text
            // starts right at the 36 dp inset.
            val iconId = uiModel.iconKey.drawableResId
            if (iconId != null) {
                // The icon is drawn at a fixed 16 dp whatever the drawable's own size, keeping
                // rows with different icons the same height.
                Icon(
                    modifier = Modifier
                        .padding(end = 12.dp)
                        .size(16.dp),
                    painter = painterResource(id = iconId),
                    contentDescription = null,
                    tint = Color.Unspecified,
                )
            }
            // weight(1f) gives the text column the width left after the icon, so both lines are
            // cut with an ellipsis at the row's end instead of overflowing.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = uiModel.title,
                    color = primary,
                    style = TypographyMaterial3.titleMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // isNotBlank also skips whitespace-only subtitles: a subtitle of " " gives a
                // one-line row, not an empty second line.
                if (uiModel.subtitle.isNotBlank()) {
                    Text(
                        text = uiModel.subtitle,
                        color = ZombieGrey900,
                        style = TypographyMaterial3.bodySmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
        // The divider uses the same 36 dp inset as the row, so it lines up with the row's content,
        // not the screen edge.
        if (needsDivider) {
            Divider(
                modifier = Modifier.padding(horizontal = 36.dp),
                color = ZombieGrey500,
            )
        }
    }
}

/**
 * The row that opens the map to pick a location; the caller's modifier carries the click.
 */
@Composable
fun ChooseOnMapItem(
    modifier: Modifier = Modifier,
) {
    // As with SuggestionItem, the caller's modifier comes first, so the click area includes the
    // padding. The vertical padding here is 16 dp, against 12 dp on a suggestion row.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 36.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            modifier = Modifier.padding(end = 12.dp),
            painter = painterResource(id = TripR.drawable.ic_set_on_map_24),
            contentDescription = null,
            tint = Color.Unspecified,
        )
        // This title has no maxLines or overflow, so unlike a suggestion title a long string wraps
        // onto further lines.
        Text(
            text = stringResource(R.string.home_address_suggestion_set_location_on_map),
            color = primary,
            style = TypographyMaterial3.titleMedium,
        )
    }
}
