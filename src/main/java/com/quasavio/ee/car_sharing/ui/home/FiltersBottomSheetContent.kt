/*
 * Renders the filter panel of a bottom sheet from a CarSharingHomeBottomSheetState.Filters value.
 * The panel has an info button at the right, then one row for the start time and one for the end
 * time. The state supplies both the display strings and the click callbacks, so these composables
 * keep no state and pass each tap straight back through a callback. TimeFilterRow is the shared
 * layout for both time rows, and the preview builds a state with empty callbacks and shows the
 * panel at a fixed height.
 */
package com.quasavio.ee.car_sharing.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasavio.ee.car_sharing.R
import com.quasavio.ee.core_ui.R as CoreUiR
import com.quasavio.ee.core_ui.extensions.bodyMedium
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.plumPurple400
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.theme.zombieGrey100
import com.quasavio.ee.core_ui.util.asAnnotatedString
import com.quasavio.ee.shared.car_sharing.presentation.home.CarSharingHomeBottomSheetState

@Composable
fun FiltersBottomSheetContent(state: CarSharingHomeBottomSheetState.Filters) {
    // The outer column fills the available space and centres the rows vertically. Its padding
    // leaves 16dp on each side, 8dp above and 32dp below.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp)
            .padding(top = 8.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // A full-width row with End arrangement pushes the info button against the right edge.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The Surface gives the icon a grey rounded background, and its clip keeps the
                // icon's press ripple inside the 10dp corners.
                Surface(
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp)),
                    color = zombieGrey100
                ) {
                    // Here clickable comes before padding, so the 8dp by 4dp padding is part of
                    // the tappable area. A null contentDescription gives accessibility services no
                    // label for the button.
                    Icon(
                        painter = painterResource(CoreUiR.drawable.ic_info_24),
                        contentDescription = null,
                        modifier = Modifier
                            .clickable(onClick = state.onInfoClicked)
                            .padding(horizontal = 8.dp, vertical = 4.dp)
                    )
                }
            }
            // The start and end rows share one layout and differ only in label, time string and
            // callback.
            TimeFilterRow(
                label = stringResource(id = CoreUiR.string.filters_date_start),
                time = state.startDate,
                onEditClicked = state.onStartDateClicked
            )
            TimeFilterRow(
                label = stringResource(CoreUiR.string.filters_date_end),
                time = state.endDate,
                onEditClicked = state.onEndDateClicked
            )
        }
    }
}

/**
 * The time text and the edit icon both call the same onEditClicked, so a tap on either one has the
 * same effect.
 */
@Composable
private fun TimeFilterRow(
    label: String,
    time: String,
    onEditClicked: () -> Unit
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            color = plumPurple400,
            style = MaterialTheme.typography.bodyMedium
        )
        // The weighted spacer takes all free width, keeping the label at the left and pushing the
        // time and icon to the right.
        Spacer(modifier = Modifier.weight(1f))
        val style = MaterialTheme.typography.bodyMedium.copy(color = primary)
        // ClickableText passes the tapped character offset, which is ignored here, so a tap
        // anywhere on the text fires the callback.
        ClickableText(
            text = time.asAnnotatedString(),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp),
            style = style,
            onClick = { onEditClicked() }
        )
        // Because clip comes before clickable, the ripple is bounded by the 8dp rounded corners.
        Icon(
            painter = painterResource(R.drawable.ic_filters_edit_24),
            contentDescription = null,
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .clickable(onClick = onEditClicked)
        )
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewFiltersBottomSheetContent() {
    // remember keeps the same Filters instance across recompositions of the preview.
    val filters = remember {
        CarSharingHomeBottomSheetState.Filters(
            startDate = "24 august 2023, 12:00",
            endDate = "31 august 2023, 15:00",
            onStartDateClicked = { },
            onEndDateClicked = { },
            onInfoClicked = { }
        )
    }

    ForusTheme {
        // The fixed 168dp height gives the fillMaxSize column a bounded area to fill and centre
        // within.
        Surface(
            modifier = Modifier.height(168.dp)
        ) {
            FiltersBottomSheetContent(filters)
        }
    }
}
