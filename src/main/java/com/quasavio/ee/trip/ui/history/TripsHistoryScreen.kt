/*
 * Shows the list of past trips, built from a TripHistoryUiState that the caller owns. While
 * state.loading is true, the screen shows a fixed set of shimmer placeholder cards. Once loading
 * ends, it shows one card per TripHistoryItemUiState, or a centred "no trips" message if the list
 * is empty. Pull-to-refresh and the card taps call back through lambdas held in the state, so this
 * file only draws the screen and forwards user actions. The two private previews build sample
 * states to show the filled screen and the empty screen.
 */
package com.quasavio.ee.trip.ui.history

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.appbar.ForusTopAppBar
import com.quasavio.ee.core_ui.extensions.TypographyMaterial3
import com.quasavio.ee.core_ui.extensions.bodySmall
import com.quasavio.ee.core_ui.extensions.labelLarge
import com.quasavio.ee.core_ui.extensions.titleMedium
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.theme.zombieGrey50
import com.quasavio.ee.core_ui.util.getDrawableResId
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.core_ui.util.shimmerBackground
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.feature.trip.presentation.TripHistoryItemUiState
import com.quasavio.ee.shared.feature.trip.presentation.TripHistoryUiState

/**
 * Number of placeholder cards drawn while loading; it does not depend on how many trips will later
 * arrive.
 */
private const val SkeletonItemsCount = 10

@Composable
fun TripsHistoryScreen(
    state: TripHistoryUiState,
    onNavigateUp: () -> Unit
) {
    // The state gets refreshing = false, so the indicator is not tied to state.loading and only
    // follows the user's drag. A completed pull calls state.onListRefresh, and the loading flag
    // then switches the content to the skeleton list.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = false,
        onRefresh = state.onListRefresh,
    )
    Scaffold(
        modifier = Modifier
            .imePadding()
            .fillMaxSize(),
        topBar = {
            ForusTopAppBar(
                title = stringResource(R.string.nav_drawer_item_trips),
                onNavigationIconClick = onNavigateUp,
            )
        },
        content = { padding ->
            Box(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .pullRefresh(pullRefreshState)
                    .background(zombieGrey50),
            ) {
                // Exactly one of the two lists is composed at a time, so the skeleton and the real
                // items never overlap.
                if (!state.loading) {
                    TripHistoryList(state.items)
                } else {
                    TripHistorySkeletonList()
                }

                // This is declared after the list inside the Box, so it is drawn above the list
                // content at the top centre.
                PullRefreshIndicator(
                    refreshing = false,
                    state = pullRefreshState,
                    modifier = Modifier.align(Alignment.TopCenter)
                )
                // Both conditions are needed: without the loading check, the message would flash
                // over the skeleton before any items arrive. It is drawn on top of the empty
                // LazyColumn, which still fills the Box so the pull gesture keeps working.
                if (!state.loading && state.items.isEmpty()) {
                    Text(
                        text = stringResource(R.string.no_trips),
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(horizontal = 16.dp)
                            .alpha(0.5f),
                        color = primary,
                        style = MaterialTheme.typography.titleMedium
                    )
                }
            }
        },
    )
}

/**
 * Draws one trip card: destination and date at the top left, then the payment icon and price at
 * the top right, then the car image and earned tokens along the bottom. Optional parts are skipped
 * when their value is null.
 */
@Composable
internal fun TripHistoryItem(
    modifier: Modifier = Modifier,
    item: TripHistoryItemUiState,
) {
    // The 108dp minimum matches the skeleton card height, so the cards do not shrink when real
    // data replaces the placeholders. The clip comes before the background and the click handler
    // so that both the white fill and the ripple follow the rounded shape. The padding comes after
    // clickable, so the whole card, padding included, reacts to taps.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 108.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(Color.White)
            .clickable(onClick = item.onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth()) {
            Column {
                Text(
                    text = item.destination.getStringOrEmpty(),
                    color = primary,
                    style = MaterialTheme.typography.titleMedium
                )
                // A null date is shown as an empty line, which keeps the card's layout in place.
                Text(
                    text = item.date ?: "",
                    modifier = Modifier.alpha(0.5f),
                    color = primary,
                    style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium)
                )
            }
            // The weighted spacer takes all the free width, which pushes the payment icon and the
            // price to the right edge.
            Spacer(modifier = Modifier.weight(1f))
            // The icon is skipped both when there is no icon name and when the name does not
            // resolve to a drawable. The price can still appear without it.
            item.paymentMethodIcon?.getDrawableResId()?.let { iconRes ->
                Icon(
                    painter = painterResource(iconRes),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(top = 3.dp, end = 4.dp)
                        .size(16.dp),
                    tint = Color.Unspecified
                )
            }
            item.price?.let { price ->
                Text(
                    text = price,
                    color = primary,
                    style = TypographyMaterial3.titleMedium3.copy(fontWeight = FontWeight.Bold)
                )
            }
        }
        // A fixed 42dp row gives the car image a set height; with FillHeight the image is scaled
        // to that height whatever its own size. With Bottom alignment, the token block lines up
        // with the bottom of the car.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(42.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom
        ) {
            // carIcon is never null, but it may still fail to resolve to a drawable. In that case
            // no image is drawn, and SpaceBetween leaves the token block alone at the end.
            item.carIcon.getDrawableResId()?.let { carRes ->
                Image(
                    painter = painterResource(carRes),
                    contentDescription = null,
                    modifier = Modifier.fillMaxHeight(),
                    contentScale = ContentScale.FillHeight
                )
            }
            // When tokensAmount is null, the title, logo and amount are all left out together.
            item.tokensAmount?.let { tokensAmount ->
                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        text = stringResource(R.string.trip_details_earned_tokens_title_short),
                        color = primary,
                        style = MaterialTheme.typography.labelLarge
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Color.Unspecified turns off tinting, so the logo keeps its own colours
                        // instead of taking the content colour.
                        Icon(
                            painter = painterResource(R.drawable.ic_forus_logo_32),
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = Color.Unspecified
                        )
                        Text(
                            text = tokensAmount,
                            color = primary,
                            style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold)
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun TripHistoryList(items: List<TripHistoryItemUiState>) {
    // Uses the same padding and spacing as the skeleton list, so the cards keep their position
    // when loading ends.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize(),
        contentPadding = PaddingValues(start = 8.dp, top = 4.dp, end = 8.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Keying by id lets animateItemPlacement animate cards that move when the list changes
        // after a refresh. Compose throws if two items share an id, so ids must be unique within
        // the list.
        items(
            items = items,
            key = { it.id },
        ) { item ->
            TripHistoryItem(modifier = Modifier.animateItemPlacement(), item = item)
        }
    }
}

@Composable
private fun TripHistorySkeletonList() {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 8.dp, top = 4.dp, end = 8.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        items(SkeletonItemsCount) {
            TripHistorySkeletonItem()
        }
    }
}

@Composable
internal fun TripHistorySkeletonItem() {
    // The fixed height equals the real card's minimum height, and the clip gives the shimmer the
    // same rounded corners.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(108.dp)
            .clip(RoundedCornerShape(20.dp))
            .shimmerBackground(),
    )
}

@Composable
private fun TripsHistoryScreenPreview() {
    // remember builds the sample state once per composition, so the preview does not recreate it
    // on each recomposition.
    val state = remember {
        val item = TripHistoryItemUiState(
            id = 1,
            date = "25 July 2024 17:30",
            destination = "D-Terminal Tallinn".uiTextRaw(),
            carIcon = "img_category_car_xl",
            paymentMethodIcon = "ic_cash_16",
            price = "12.0 €",
            tokensAmount = "0.12",
            onClick = {}
        )

        // Each copy changes the id because the list uses id as its item key, and keys that repeat
        // are rejected.
        val items = listOf(
            item,
            item.copy(
                id = 2,
                date = "20 March 2024 15:03",
                destination = "Rotermanni 8".uiTextRaw(),
                price = "6.2 €",
            ),
            item.copy(
                id = 3,
                date = "14 February 2024 12:46",
                destination = "Kadaka Selver".uiTextRaw(),
                price = "9.5 €",
            ),
        )

        TripHistoryUiState(
            loading = false,
            items = items,
        )
    }

    ForusTheme {
        TripsHistoryScreen(
            state = state,
            onNavigateUp = {},
        )
    }
}

@Composable
private fun TripsHistoryScreenEmptyPreview() {
    val state = remember {
        // With loading = false and no items, this state shows the empty message over an empty
        // list.
        TripHistoryUiState(
            loading = false,
            items = emptyList(),
        )
    }

    ForusTheme {
        TripsHistoryScreen(
            state = state,
            onNavigateUp = {},
        )
    }
}
