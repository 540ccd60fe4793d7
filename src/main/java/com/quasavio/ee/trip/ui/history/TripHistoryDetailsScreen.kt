/*
 * Renders the details page for one past trip from a TripHistoryDetailsUiState, as a scaffold with
 * a top bar and one scrolling column of cards. Each optional section (map image, trip info, car,
 * tokens, rating, tips) appears only when its part of the state is present, so a null details
 * object leaves just the support and delete buttons. User actions go out through the screen's
 * callbacks and through lambdas carried inside the details model, such as receipt, call and rate.
 * The loading overlay and alert dialog are composed after the scaffold.
 */
package com.quasavio.ee.trip.ui.history

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.appbar.ForusTopAppBar
import com.quasavio.ee.core_ui.components.button.ForusOutlineButton
import com.quasavio.ee.core_ui.components.button.ForusTextButton
import com.quasavio.ee.core_ui.components.loading.LoadingOverlay
import com.quasavio.ee.core_ui.dialog.ForusAlertDialog
import com.quasavio.ee.core_ui.extensions.titleMedium
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.theme.zombieGrey50
import com.quasavio.ee.core_ui.util.blockCard
import com.quasavio.ee.core_ui.util.getDrawableResId
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.feature.trip.presentation.TripHistoryDetailsUiModel
import com.quasavio.ee.shared.feature.trip.presentation.TripHistoryDetailsUiState
import com.quasavio.ee.trip.ui.components.InfoBlock
import com.quasavio.ee.trip.ui.components.RatingBlock
import com.quasavio.ee.trip.ui.components.TokensBlock
import com.quasavio.ee.trip.ui.tips.TipsButtons

/**
 * Stateless: the caller supplies a new state on every change and handles every callback; nothing
 * here changes the state itself.
 */
@Composable
fun TripHistoryDetailsScreen(
    state: TripHistoryDetailsUiState,
    onNavigateUp: () -> Unit,
    onTipsCustomAmountClick: (Float) -> Unit,
    onToggleFavorite: () -> Unit,
    onSupportClick: () -> Unit,
    onDeleteTripClick: () -> Unit
) {
    // Modifier order matters in the column below: innerPadding comes first so the grey background
    // starts under the top bar, the background comes before verticalScroll so it fills the
    // viewport, and the later 4/22 dp and 8 dp paddings sit inside the scrolling content and
    // scroll with it.
    Scaffold(
        modifier = Modifier
            .imePadding()
            .fillMaxSize(),
        topBar = {
            ForusTopAppBar(
                title = stringResource(R.string.trip_details_title),
                onNavigationIconClick = onNavigateUp
            )
        },
        content = { innerPadding ->
            Column(
                modifier = Modifier
                    .padding(innerPadding)
                    .fillMaxSize()
                    .background(zombieGrey50)
                    .verticalScroll(rememberScrollState())
                    .padding(
                        top = 4.dp,
                        bottom = 22.dp
                    )
                    .padding(horizontal = 8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // The map image needs both details and a URL, and is skipped if either is null.
                state.details?.mapPictureUrl?.let { ImageBlock(url = it) }

                // The receipt button is always shown. The favourite toggle appears only when a
                // driver id exists, and it reports through the screen-level onToggleFavorite,
                // while the receipt and call actions come from the model itself.
                state.details?.let {
                    InfoBlock(
                        date = it.date,
                        pickupAddress = it.pickupAddress,
                        destinationAddress = it.dropAddress,
                        pickupTime = it.startTime,
                        destinationTime = it.finishTime,
                        title = it.priceTitle,
                        price = it.price,
                        paymentMethodIconKey = it.paymentMethodIconKey,
                        paymentMethodTitle = it.paymentMethodTitle,
                        showReceiptButton = true,
                        onReceiptClick = it.onReceiptClick,
                        showFavoriteButton = it.driverId != null,
                        driverPhotoUrl = it.driverPhotoUrl,
                        driverName = it.driverName,
                        driverFavorite = it.driverFavorite,
                        showCallDriver = it.displayCallDriver,
                        onCallDriverClick = it.onCallClick,
                        onToggleFavorite = onToggleFavorite
                    )
                }

                // Either a category title or vehicle info is enough to show the car card; a car
                // icon alone is not. CarBlock then leaves out whichever text is null.
                if (state.details?.categoryTitle != null || state.details?.vehicleInfo != null) {
                    CarBlock(
                        carIcon = state.details?.carIcon,
                        categoryName = state.details?.categoryTitle,
                        carNumber = state.details?.vehicleInfo
                    )
                }

                state.details?.tokensAmount?.let { TokensBlock(tokensAmount = it) }

                // A null rating, or null details, becomes 0, which counts as no rating given.
                val rating = state.details?.rating ?: 0
                // Comparing with true turns a null ratingAllowed into false.
                val isRatingAllowed = state.details?.ratingAllowed == true
                // The block shows when a rating exists or rating is allowed. For example, rating 4
                // with rating not allowed still shows it, with rateAllowed false. Null details
                // give 0 and false, so the block is hidden. A missing onRate falls back to an
                // empty lambda.
                if (rating != 0 || isRatingAllowed) {
                    RatingBlock(
                        rating = rating,
                        rateAllowed = isRatingAllowed,
                        onRate = state.details?.onRate ?: {}
                    )
                }

                // Tips come from their own state field rather than from details, so they can
                // appear even when details is null.
                state.tipsState?.let {
                    TipsButtons(
                        state = it,
                        onCustomAmountClick = onTipsCustomAmountClick
                    )
                }

                // The support and delete buttons are always drawn, whatever the state. Because
                // fillMaxWidth comes before the 38 dp horizontal padding, each button spans the
                // column width minus 38 dp on each side.
                ForusOutlineButton(
                    modifier = Modifier
                        .padding(top = 28.dp)
                        .fillMaxWidth()
                        .padding(horizontal = 38.dp),
                    text = stringResource(R.string.common_contact_support),
                    onClick = onSupportClick
                )

                ForusTextButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 38.dp),
                    text = stringResource(R.string.trip_details_delete_ride),
                    onClick = onDeleteTripClick
                )
            }
        }
    )
    // Both overlays are composed after the Scaffold, outside its content, so they are not part of
    // the scrolling column.
    if (state.loading) LoadingOverlay()
    state.alertUiState?.let { ForusAlertDialog(state = it) }
}

@Composable
private fun ImageBlock(url: String) {
    // aspectRatio sets the height to width / 2.25; a 360 dp wide image becomes 160 dp tall. Crop
    // fills that box and cuts off the overflow, and the earlier clip rounds the corners.
    AsyncImage(
        model = url,
        contentDescription = "map",
        modifier = Modifier
            .clip(RoundedCornerShape(20.dp))
            .aspectRatio(2.25f),
        contentScale = ContentScale.Crop
    )
}

/**
 * Shows an optional car picture beside up to two stacked lines of text in one card. Any null
 * argument simply leaves its element out.
 */
@Composable
private fun CarBlock(carIcon: String?, categoryName: String?, carNumber: String?) {
    Row(
        modifier = Modifier.blockCard(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The icon key is turned into a drawable id; if the key is null or no id results, no image
        // is drawn and the text column leads the row. The image is fixed at 120 dp wide, and its
        // height follows from FillWidth.
        carIcon?.getDrawableResId()?.let {
            Image(
                painter = painterResource(it),
                contentDescription = null,
                modifier = Modifier.width(120.dp),
                contentScale = ContentScale.FillWidth
            )
        }
        // Category and vehicle text share one style and colour, so they read as a single stacked
        // label.
        Column(verticalArrangement = Arrangement.Top) {
            if (categoryName != null) {
                Text(
                    text = categoryName,
                    color = primary,
                    style = MaterialTheme.typography.titleMedium
                )
            }
            if (carNumber != null) {
                Text(
                    text = carNumber,
                    color = primary,
                    style = MaterialTheme.typography.titleMedium
                )
            }
        }
    }
}

@Preview
@Composable
private fun TripHistoryDetailsScreenPreview() {
    // remember keeps one state instance across preview recompositions. The arguments are
    // positional, so they follow the constructor order of TripHistoryDetailsUiState and
    // TripHistoryDetailsUiModel. Reordering those parameters would shift these sample values into
    // other fields.
    val state = remember {
        TripHistoryDetailsUiState(
            false,
            TripHistoryDetailsUiModel(
                1L,
                "12 August 2024",
                "12:30",
                "12:45",
                "Sample Street 1, Tallinn",
                "Example Road 2, Tallinn",
                null,
                "Standard",
                "img_category_car_standard",
                "BMW\n123ABC",
                null,
                null,
                "Jane",
                true,
                null,
                true,
                "Cancellation fee".uiTextRaw(),
                "12.2 €",
                "EUR",
                "ic_card_terminal_16",
                "Terminal".uiTextRaw(),
                true,
                4,
                "0.15",
                null,
                null
            ),
            null
        )
    }
    // The theme wrapper provides the colours and typography the screen reads. Every callback is a
    // no-op because the preview only renders.
    ForusTheme {
        TripHistoryDetailsScreen(
            state = state,
            onNavigateUp = {},
            onTipsCustomAmountClick = {},
            onToggleFavorite = {},
            onSupportClick = {},
            onDeleteTripClick = {}
        )
    }
}
