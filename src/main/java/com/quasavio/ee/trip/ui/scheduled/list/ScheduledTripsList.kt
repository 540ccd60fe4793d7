/*
 * Renders a scrollable list of scheduled trip cards, each built from one ScheduledTripItemUiState.
 * ScheduledTripsList hands every state to TripCell, which stacks optional sections for the info
 * banner, date and time, waypoints, category or driver, and the payment and cancel actions.
 * Nullable fields in the state decide which sections appear, and user actions go straight to the
 * lambdas carried in the state. No state is kept here apart from the avatar-failure flag in
 * Driver, which is remembered per avatar URL.
 */
package com.quasavio.ee.trip.ui.scheduled.list

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.extensions.titleLarge
import com.quasavio.ee.core_ui.extensions.titleMedium
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.theme.secondary
import com.quasavio.ee.core_ui.theme.zombieGrey200
import com.quasavio.ee.core_ui.util.getDrawableResId
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.payment.presentation.components.PaymentMethodIcon
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.trip.presentation.scheduled.list.ScheduledTripItemCategory
import com.quasavio.ee.shared.trip.presentation.scheduled.list.ScheduledTripItemDriver
import com.quasavio.ee.shared.trip.presentation.scheduled.list.ScheduledTripItemUiState

@Composable
fun ScheduledTripsList(
    modifier: Modifier = Modifier,
    trips: List<ScheduledTripItemUiState>,
) {
    // Horizontal padding of 16dp is applied once, as content padding around every card. The 8dp
    // spacing goes between cards only, not before the first card or after the last.
    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The key lets a card keep its remembered state, such as the avatar fallback, when the
        // list reorders. Ids must be unique within the list, because a LazyColumn rejects a key
        // that is already in use.
        items(trips, key = { it.id }) { trip ->
            TripCell(trip)
        }
    }
}

@Composable
internal fun TripCell(state: ScheduledTripItemUiState) {
    // The same 20dp rounded shape goes to both the shadow and the white background, so the shadow
    // outline matches the card. The 18dp padding comes after the background, so it insets the
    // content without shrinking the white area.
    Column(
        modifier = Modifier
            .shadow(
                elevation = 2.dp,
                shape = RoundedCornerShape(20.dp),
            )
            .background(
                color = Color.White,
                shape = RoundedCornerShape(20.dp)
            )
            .padding(
                vertical = 18.dp,
                horizontal = 18.dp
            )
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The banner row and its divider appear only when infoTitle is non-null. With the column's
        // 12dp spacing, the divider gets 12dp above and below it.
        state.infoTitle?.let {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_info_24),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = primary
                )
                Text(
                    text = it.getStringOrEmpty(),
                    color = primary,
                    lineHeight = 16.sp,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            HorizontalDivider(color = zombieGrey200)
        }

        DateTime(state)
        Waypoints(state)
        // Category receives the driver as well, because a known driver replaces the category image
        // and changes the row's padding.
        Category(state.category, state.driver)
        HorizontalDivider(color = zombieGrey200)

        // The payment method takes weight(1f) inside this row, so it fills all width left over
        // from the cancel button. That pushes the button to the end of the row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A trip with no payment method text puts only the cancel button in this row, and
            // paymentMethodIconKey is then ignored.
            state.paymentMethod?.let {
                PaymentMethod(
                    Modifier.weight(1f),
                    state.paymentMethodIconKey,
                    it,
                    state.onEditPaymentClick
                )
            }
            CancelButton(Modifier, state.onCancelClick)
        }

    }
}

/**
 * Shows the date text, then a 16dp clock icon, then the time text. All three share the title-large
 * style and the primary colour.
 */
@Composable
private fun DateTime(state: ScheduledTripItemUiState) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {

        Text(
            text = state.date.getStringOrEmpty(),
            color = primary,
            style = MaterialTheme.typography.titleLarge
        )

        Icon(
            painter = painterResource(R.drawable.ic_clock_16),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = primary
        )

        Text(
            text = state.time.getStringOrEmpty(),
            color = primary,
            style = MaterialTheme.typography.titleLarge
        )

        // The weighted spacer takes whatever width the row has left over after the three children.
        Spacer(Modifier.weight(1f))
    }
}

/**
 * Lists the waypoint strings in their given order, with 8dp between rows. An empty list gives an
 * empty column.
 */
@Composable
private fun Waypoints(state: ScheduledTripItemUiState) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Only index 0 decides the icon, so a trip with a single waypoint shows just the first
            // icon.
            state.waypoints.forEachIndexed { index, waypoint ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The first waypoint is the pickup, the rest use the destination icon
                    val icon = if (index == 0) R.drawable.ic_location_one_24 else R.drawable.ic_location_two_24
                    Icon(
                        painter = painterResource(icon),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = Color.Unspecified
                    )
                    Text(
                        text = waypoint,
                        color = primary,
                        style = MaterialTheme.typography.titleMedium
                    )
                }
            }
        }
    }
}

/**
 * With a driver, shows the driver's avatar and details; without one, shows a fixed category image
 * and a spacer. Either way, the category title and optional price are right-aligned at the end.
 */
@Composable
private fun Category(
    category: ScheduledTripItemCategory,
    driver: ScheduledTripItemDriver?
) {
    // The padding depends on which left-hand content is shown. When the image is the tallest
    // child, a 64dp avatar gives 64 + 2×12 = 88dp, while the 32dp category image gives 32 + 2×25 =
    // 82dp, so the two layouts come out at similar heights.
    Row(
        modifier = Modifier.padding(
            horizontal = 0.dp,
            vertical = if (driver != null) 12.dp else 25.dp
        ),
        horizontalArrangement = Arrangement.spacedBy(18.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (driver != null) {
            Driver(driver)
        } else {
            Image(
                painter = painterResource(com.quasavio.ee.trip.R.drawable.ic_sch_category),
                contentDescription = null,
                modifier = Modifier.size(width = 78.dp, height = 32.dp)
            )
            // The weighted spacer pushes the title and price column to the end. In the driver
            // branch, the driver's text column holds that weight instead.
            Spacer(Modifier.weight(1f))
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End
        ) {
            Text(
                text = category.title,
                color = primary,
                lineHeight = 16.sp,
                style = MaterialTheme.typography.titleMedium
            )

            // The price line is left out when the price is null, so the column then holds only the
            // title.
            category.price?.let {
                Text(
                    text = it,
                    color = secondary,
                    fontSize = 20.sp,
                    style = MaterialTheme.typography.titleMedium
                )
            }
        }
    }
}

/**
 * The RowScope receiver is what allows Modifier.weight on the text column. It also means Driver
 * can only be called inside a Row, as Category does.
 */
@Composable
private fun RowScope.Driver(driver: ScheduledTripItemDriver) {
    // Falls back to the placeholder when there is no avatar or it fails to load
    val showPlaceholder = remember(driver.avatarUrl) { mutableStateOf(driver.avatarUrl == null) }
    // The flag starts true when avatarUrl is null. It also becomes true from AsyncImage's onError,
    // which triggers recomposition into the placeholder branch. Because it is remembered with
    // avatarUrl as the key, a new URL resets it to false and retries the load.
    if (showPlaceholder.value) {
        Icon(
            painter = painterResource(R.drawable.ic_person_placeholder_64),
            contentDescription = null,
            modifier = Modifier.size(64.dp),
            tint = Color.Unspecified
        )
    } else {
        AsyncImage(
            model = driver.avatarUrl,
            contentDescription = null,
            modifier = Modifier
                .size(64.dp)
                .clip(CircleShape),
            onError = { showPlaceholder.value = true },
            contentScale = ContentScale.Crop
        )
    }

    // The weight makes the name and car text take the width between the avatar and the category
    // column.
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        Text(
            text = driver.name,
            color = primary,
            lineHeight = 16.sp,
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            text = driver.carInfo,
            color = secondary,
            fontSize = 10.sp,
            style = MaterialTheme.typography.titleMedium
        )
    }
}

/**
 * Builds a clickable row with an icon and the payment text, which calls onClick when tapped.
 */
@Composable
private fun PaymentMethod(
    modifier: Modifier,
    iconKey: String?,
    text: UiText,
    onClick: () -> Unit,
) {
    val titleStr = text.getStringOrEmpty()
    // clip comes before clickable, so the press indication is drawn inside the 8dp rounded shape
    // rather than as a plain rectangle.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With a null iconKey, iconId is null and titleStr is passed as the third argument in
        // place of the key.
        val iconId = iconKey?.getDrawableResId()
        PaymentMethodIcon(iconId, titleStr, iconKey ?: titleStr)
        Text(
            text = text.getStringOrEmpty(),
            color = primary,
            style = MaterialTheme.typography.titleMedium
        )
    }
}

/**
 * The caller passes a bare Modifier, so this row is only as wide as its icon and label. It is
 * clipped to an 8dp shape before clickable, in the same way as PaymentMethod.
 */
@Composable
private fun CancelButton(
    modifier: Modifier,
    onClick: () -> Unit
) {
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_close_24),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = primary
        )

        Text(
            text = stringResource(R.string.cancel),
            color = primary,
            style = MaterialTheme.typography.titleMedium
        )
    }
}

/**
 * Preview data with two trips. The first has a driver with a null avatar URL, which shows the
 * placeholder, plus a price and an icon key. The second has an info banner, no driver, no price
 * and no icon key, which exercises the other branch of each nullable section.
 */
@Composable
@Preview(showSystemUi = true)
private fun ScheduledTripsListPreview() {
    val trips = listOf(
        ScheduledTripItemUiState(
            id = 1L,
            infoTitle = null,
            date = uiTextRaw("Tomorrow"),
            time = uiTextRaw("14:15"),
            waypoints = listOf("Sample Street 9", "Sample Road 45, Sample City"),
            category = ScheduledTripItemCategory("Acme Cabs", "5.9€"),
            driver = ScheduledTripItemDriver(
                null,
                "Alex",
                "White Totoya"
            ),
            paymentMethodIconKey = "ic_credit_card_16",
            paymentMethod = uiTextRaw("• 4993"),
            editAllowed = true,
            onEditPaymentClick = {},
            onEditDateTimeClick = {},
            onEditWaypointsClick = {},
            onCancelClick = {}
        ),
        ScheduledTripItemUiState(
            id = 2L,
            infoTitle = uiTextRaw("Created by Acme Console, therefore no trip price is available."),
            date = uiTextRaw("Today"),
            time = uiTextRaw("14:15"),
            waypoints = listOf("Sample Street 8, Sample City", "Sample Road 45, Sample City"),
            category = ScheduledTripItemCategory("Acme Cabs", null),
            driver = null,
            paymentMethodIconKey = null,
            paymentMethod = uiTextRaw("Acme Club"),
            editAllowed = false,
            onEditPaymentClick = {},
            onEditDateTimeClick = {},
            onEditWaypointsClick = {},
            onCancelClick = {}
        )
    )

    // The theme and a full-size Surface supply the colours and typography that the list reads
    // through MaterialTheme.
    ForusTheme {
        Surface(
            modifier = Modifier.fillMaxSize()
        ) {
            ScheduledTripsList(trips = trips)
        }
    }
}
