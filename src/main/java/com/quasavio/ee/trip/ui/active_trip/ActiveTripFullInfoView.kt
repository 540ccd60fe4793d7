/*
 * Renders the expanded panel of an active trip from one ActiveTripFullInfoUiState, which supplies
 * both the displayed strings and the click callbacks, so these composables keep no state of their
 * own. ActiveTripFullInfoView stacks a car-and-driver card, a destination card, an optional
 * comment card, optional tip buttons and a footer. The private composables below only lay out
 * values handed down to them. Driver language icons arrive separately as drawable resource ids
 * rather than through the state. A mock state and a preview render the panel with sample data.
 */
package com.quasavio.ee.trip.ui.active_trip

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.quasavio.ee.core_ui.R as CoreRes
import com.quasavio.ee.core_ui.components.button.SecondaryButton
import com.quasavio.ee.core_ui.extensions.bodySmall
import com.quasavio.ee.core_ui.extensions.titleMedium
import com.quasavio.ee.core_ui.extensions.titleSmall
import com.quasavio.ee.core_ui.extensions.TypographyMaterial3
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.plumInput
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.theme.zombieGrey50
import com.quasavio.ee.core_ui.util.blockCard
import com.quasavio.ee.shared.feature.trip.presentation.ActiveTripFullInfoUiState
import com.quasavio.ee.trip.R
import com.quasavio.ee.trip.ui.components.DriverFavoriteButton
import com.quasavio.ee.trip.ui.components.WaypointLabel
import com.quasavio.ee.trip.ui.tips.TipsButtons

/**
 * Lays out the sections in a fixed order with 8dp between them. spacedBy only spaces children that
 * are actually emitted, so a null comment or tipsState removes that block without leaving an extra
 * gap.
 */
@Composable
fun ActiveTripFullInfoView(
    state: ActiveTripFullInfoUiState,
    driverLanguages: List<Int>,
) {
    // background comes before padding, so the rounded grey sheet also covers the padded area. The
    // two padding calls add up to 8dp on each side, 12dp on top and 24dp at the bottom.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = zombieGrey50,
                shape = RoundedCornerShape(topStart = 30.dp, topEnd = 30.dp)
            )
            .padding(horizontal = 8.dp)
            .padding(top = 12.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        CarAndDriverBlock(
            carInfo = state.carInfo,
            carPhotoUrl = state.carPhotoUrl,
            eta = state.eta,
            driverName = state.driverName,
            driverPhotoUrl = state.driverPhotoUrl,
            driverLanguages = driverLanguages,
            driverFavorite = state.driverFavorite,
            onCallClick = state.onCallClick,
            onMessageClick = state.onMessageClick,
            onToggleFavorite = state.onToggleFavorite,
        )
        TripBlock(
            destination = state.destination,
            price = state.price,
            tokensAmount = state.tokensAmount,
            onWaypointClick = state.onDestinationClick,
        )
        state.comment?.let { comment ->
            CommentBlock(comment = comment)
        }
        // Tips are optional as well. The custom-amount callback is taken from the outer state, not
        // from tipsState.
        state.tipsState?.let { tipsState ->
            TipsButtons(
                state = tipsState,
                onCustomAmountClick = state.onTipsCustomAmountClick,
            )
        }
        ActiveTripFooter(
            isCancelVisible = state.cancelVisible,
            isShareVisible = state.shareVisible,
            onCancelClick = state.onCancelClick,
            onShareClick = state.onShareClick,
        )
    }
}

/**
 * Shows the car summary, an optional driver row, the call and message buttons and the favourite
 * toggle, 16dp apart inside one card. The three callbacks are passed through unchanged.
 */
@Composable
private fun CarAndDriverBlock(
    carInfo: String,
    carPhotoUrl: String?,
    eta: String?,
    driverName: String?,
    driverPhotoUrl: String?,
    driverLanguages: List<Int>,
    driverFavorite: Boolean,
    onCallClick: () -> Unit,
    onMessageClick: () -> Unit,
    onToggleFavorite: () -> Unit,
) {
    Column(
        modifier = Modifier.blockCard(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        ActiveTripCarInfo(
            modifier = Modifier.fillMaxWidth(),
            carInfo = carInfo,
            carPhotoUrl = carPhotoUrl,
            eta = eta,
        )
        // The driver row is skipped when both name and photo are null, even if driverLanguages is
        // non-empty, so language icons never appear on their own.
        if (driverName != null || driverPhotoUrl != null) {
            DriverInfo(
                name = driverName,
                photoUrl = driverPhotoUrl,
                languages = driverLanguages,
            )
        }
        // align here is the ColumnScope modifier. It centres the button pair, 22dp apart, inside
        // an otherwise start-aligned column.
        Row(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            horizontalArrangement = Arrangement.spacedBy(22.dp),
            verticalAlignment = Alignment.Top,
        ) {
            SecondaryButton(
                text = stringResource(CoreRes.string.task_button_call),
                leadingIconId = R.drawable.ic_call_16,
                onClick = onCallClick,
            )
            SecondaryButton(
                text = stringResource(CoreRes.string.task_button_message),
                leadingIconId = R.drawable.ic_message_16,
                onClick = onMessageClick,
            )
        }
        DriverFavoriteButton(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            driverFavorite = driverFavorite,
            onToggleFavorite = onToggleFavorite,
        )
    }
}

/**
 * Places the photo on the left, then a column with the name above a strip of language icons. Each
 * part is drawn only when its data is present.
 */
@Composable
private fun DriverInfo(
    name: String?,
    photoUrl: String?,
    languages: List<Int>,
) {
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (photoUrl != null) {
            // Crop plus the 64dp circle clip fills the round avatar from a photo of any aspect
            // ratio without stretching it.
            AsyncImage(
                model = photoUrl,
                contentDescription = "car photo",
                modifier = Modifier.size(64.dp).clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
        }
        // weight(1f) gives this column all the width left after the photo and the 10dp gap, or the
        // whole row when there is no photo.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            if (name != null) {
                Text(
                    text = name,
                    color = primary,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
           Row(
               modifier = Modifier,
               horizontalArrangement = Arrangement.spacedBy(4.dp),
               verticalAlignment = Alignment.Top,
           ) {
               // Each Int is passed to painterResource as a drawable resource id and drawn as a
               // 16dp icon, 4dp apart. An empty list leaves an empty row.
               languages.forEach {
                   Icon(
                       painter = painterResource(it),
                       contentDescription = null,
                       modifier = Modifier.size(16.dp),
                       tint = Color.Unspecified, // don't change the image color
                   )
               }
           }
        }
    }
}

/**
 * Shows a fixed heading, the destination as a clickable WaypointLabel with the price in its
 * trailing slot, and an optional token line under it at the card's end.
 */
@Composable
private fun TripBlock(
    destination: String,
    price: String?,
    tokensAmount: String?,
    onWaypointClick: () -> Unit,
) {
    Column(
        modifier = Modifier.blockCard(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(CoreRes.string.task_label_destination),
            color = primary,
            style = MaterialTheme.typography.titleMedium,
        )
        WaypointLabel(
            modifier = Modifier.padding(top = 4.dp),
            text = destination,
            onClick = onWaypointClick,
            afterIconContent = {
                if (price != null) {
                    // The price is composed inside the label's afterIconContent slot with 24dp end
                    // padding. With a null price the slot lambda emits nothing.
                    Text(
                        text = price,
                        modifier = Modifier.padding(end = 24.dp),
                        color = primary,
                        style = TypographyMaterial3.titleMedium3.copy(fontWeight = FontWeight.Bold),
                    )
                }
            },
        )
        if (tokensAmount != null) {
            // Modifier order matters here: align(End) pushes the row to the card's end edge, and
            // the padding then adds 16dp above it.
            TripTokens(
                modifier = Modifier.align(Alignment.End).padding(top = 16.dp),
                amount = tokensAmount,
            )
        }
    }
}

/**
 * Reads left to right as heading, logo, bold amount and a trailing label. The logo's own 6dp start
 * padding adds to the 4dp row spacing, giving 10dp before the logo and 4dp after it.
 */
@Composable
private fun TripTokens(
    modifier: Modifier = Modifier,
    amount: String,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(CoreRes.string.trip_get_tokens_title),
            color = primary,
            style = MaterialTheme.typography.titleSmall,
        )
        Icon(
            painter = painterResource(CoreRes.drawable.ic_forus_logo_32),
            contentDescription = null,
            modifier = Modifier.padding(start = 6.dp).size(16.dp),
            tint = Color.Unspecified, // don't change the image color
        )
        Text(
            text = amount,
            color = primary,
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
        )
        Text(
            text = stringResource(CoreRes.string.trip_details_earned_tokens_label),
            color = primary,
            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium),
        )
    }
}

@Composable
private fun CommentBlock(comment: String) {
    // The plum rounded background is applied after blockCard and before the padding. This keeps
    // the 24dp horizontal and 16dp vertical padding inside the plum fill.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .blockCard()
            .background(plumInput, RoundedCornerShape(16.dp))
            .padding(horizontal = 24.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The 1dp top padding shifts the 16dp icon down slightly relative to the text, since the
        // row aligns both to Top.
        Icon(
            painter = painterResource(R.drawable.ic_message_16),
            contentDescription = "comment",
            modifier = Modifier.padding(top = 1.dp).size(16.dp),
            tint = primary,
        )
        Text(
            text = comment,
            color = primary,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

/**
 * Renders the full view in the app theme with mock data and no language icons.
 */
@Preview
@Composable
private fun ActiveTripShortInfoViewPreview() {
    // remember keeps the same mock state instance across recompositions of the preview.
    val state = remember { mockActiveTripFullInfoUiState() }

    ForusTheme() {
        ActiveTripFullInfoView(
            state = state,
            driverLanguages = emptyList(),
        )
    }
}

/**
 * Builds sample state for previews. Every ActiveTripFullInfoUiState parameter not named here must
 * have a default, or this call would not compile. eta is null while comment, price and
 * tokensAmount are set, so the preview exercises those optional parts.
 */
fun mockActiveTripFullInfoUiState(): ActiveTripFullInfoUiState {
    return ActiveTripFullInfoUiState(
        carInfo = "Sample Taxi",
        carPhotoUrl = "145FXM",
        eta = null,
        driverName = "Bober",
        destination = "Sample Street 12",
        price = "6.9 €",
        tokensAmount = "0.069",
        comment = "Comment for driver",
        cancelVisible = true,
        shareVisible = true,
    )
}
