/*
 * Draws the car-sharing home widget's row of booking-group badges, one for each group in the
 * widget state, in list order, spaced 16 dp apart. Each badge is a white, shadowed 60 dp circle
 * holding a key icon inside a full purple ring, and a tap on it calls that group's onClicked. A
 * red count bubble overlaps the top-right corner when the group holds more than one booking.
 */
package com.quasavio.ee.car_sharing.ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasavio.ee.car_sharing.R
import com.quasavio.ee.core_ui.components.progress.CircularProgressIndicator
import com.quasavio.ee.core_ui.extensions.bodySmall
import com.quasavio.ee.core_ui.theme.PlumPurple800
import com.quasavio.ee.core_ui.theme.TulipRed500
import com.quasavio.ee.shared.car_sharing.domain.model.BookingStatus
import com.quasavio.ee.shared.car_sharing.presentation.home.CarSharingBookingGroupState
import com.quasavio.ee.shared.car_sharing.presentation.home.CarSharingBookingsWidgetUiState

@Composable
internal fun BookingsWidgetBadges(
    state: CarSharingBookingsWidgetUiState,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // An empty groups list leaves the Row with no children, so nothing visible is drawn.
        state.groups.forEach {
            BookingGroupBadge(state = it)
        }
    }
}

@Composable
fun BookingGroupBadge(state: CarSharingBookingGroupState) {
    // The outer Box has no size of its own, so it wraps the 60 dp circle and gives the count
    // bubble a corner to align to, overlapping the circle.
    Box {
        // The shadow modifier clips to CircleShape by default, so the white disc and the click
        // ripple after it stay inside the circle.
        Box(
            modifier = Modifier
                .size(60.dp)
                .shadow(10.dp, CircleShape)
                .background(Color.White, CircleShape)
                .clickable(onClick = state.onClicked),
            contentAlignment = Alignment.Center
        ) {
            // The 4 dp top padding moves the key icon slightly below centre.
            Image(
                painter = painterResource(R.drawable.ic_booking_key),
                contentDescription = "booking badge",
                modifier = Modifier.padding(top = 4.dp)
            )

            // Progress is fixed at 1.0f, so the ring always draws as a closed circle in one
            // colour, and fillMaxSize makes it span the full 60 dp.
            CircularProgressIndicator(
                progress = 1.0f,
                modifier = Modifier.fillMaxSize(),
                trackColor = Color.Transparent,
                colors = listOf(PlumPurple800),
                strokeWidth = 6.dp
            )
        }

        // Counter bubble shown only when the group holds more than one booking
        if (state.count > 1) {
            // For a count of 10 or more the text is wider than 20 dp, so the bubble widens and
            // CircleShape draws it as a pill.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .defaultMinSize(minWidth = 20.dp, minHeight = 20.dp)
                    .background(TulipRed500, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "${state.count}",
                    color = Color.White,
                    modifier = Modifier.padding(horizontal = 2.dp),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

@Preview
@Composable
fun PreviewBookingsWidgetBadges() {
    // The first group (count 3) shows a "3" bubble, while the second (count 1) shows none.
    BookingsWidgetBadges(
        state = CarSharingBookingsWidgetUiState(
            listOf(
                CarSharingBookingGroupState(
                    status = BookingStatus.GENERAL,
                    count = 3,
                    onClicked = {}
                ),
                CarSharingBookingGroupState(
                    status = BookingStatus.GENERAL,
                    count = 1,
                    onClicked = {}
                )
            ),
            null
        )
    )
}
