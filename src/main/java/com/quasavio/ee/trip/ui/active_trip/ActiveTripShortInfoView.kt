/*
 * Renders the collapsed header of an active-trip bottom sheet: a grey panel with rounded top
 * corners, a centred handle bar, and a car-info card below it. Taps anywhere on the card call
 * onContainerClick, and no ripple is shown. The card content comes from three fields of the UI
 * state: car info, photo URL and ETA. A preview shows the view inside ForusTheme with demo values.
 */
package com.quasavio.ee.trip.ui.active_trip

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.bottomsheet.BottomSheetHandlebar
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.ZombieGrey50
import com.quasavio.ee.core_ui.util.blockCard
import com.quasavio.ee.shared.feature.trip.presentation.ActiveTripShortInfoUiState

@Composable
fun ActiveTripShortInfoView(state: ActiveTripShortInfoUiState, onContainerClick: () -> Unit) {
    // Padding comes after background in the chain, so the grey fills the full 172 dp panel while
    // the content is inset 30 dp from the bottom and 8 dp on each side.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(172.dp)
            .background(
                color = ZombieGrey50,
                shape = RoundedCornerShape(
                    topStart = 30.dp,
                    topEnd = 30.dp,
                    bottomStart = 0.dp,
                    bottomEnd = 0.dp
                ),
            )
            .padding(
                start = 0.dp,
                top = 0.dp,
                end = 0.dp,
                bottom = 30.dp
            )
            .padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        BottomSheetHandlebar(
            Modifier
                .padding(
                    start = 0.dp,
                    top = 10.dp,
                    end = 0.dp,
                    bottom = 15.dp
                )
                .align(Alignment.CenterHorizontally)
        )
        // Remembering the source keeps one instance across recompositions, and indication = null
        // suppresses the press ripple.
        val interactionSource = remember { MutableInteractionSource() }

        // The whole 112 dp card area is the tap target, and blockCard is chained after clickable,
        // so whatever it adds sits inside that area.
        val clickModifier = Modifier
            .fillMaxWidth()
            .height(112.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onContainerClick
            )

        ActiveTripCarInfo(
            modifier = clickModifier.blockCard(),
            carInfo = state.carInfo,
            carPhotoUrl = state.carPhotoUrl,
            eta = state.eta
        )
    }
}

@Preview
@Composable
private fun ActiveTripShortInfoViewPreview() {
    // Leaves eta out, so the preview uses its default value.
    val trip = remember {
        ActiveTripShortInfoUiState(
            "Demo Cab",
            carInfo = "145FXM",
            carPhotoUrl = null
        )
    }
    ForusTheme {
        ActiveTripShortInfoView(trip) {}
    }
}
