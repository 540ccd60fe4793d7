/*
 * Shows the finished-trip summary as a bottom sheet that slides up from below the screen while the
 * backdrop darkens, and slides back down on request. FinishedTripScreen keeps one boolean flag,
 * and two animations derive the backdrop colour and the sheet's vertical offset from it. Two
 * launched effects write that flag: one sets it to true on first composition, the other sets it to
 * false when runOutAnimation becomes true. FinishedTripView draws the sheet content from
 * FinishedTripUiState, wiring the state's callbacks straight to the controls; only favourite
 * toggling comes in as a separate parameter.
 */
package com.quasavio.ee.trip.ui.finished_trip

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.bottombar.ForusButtonBottomBar
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.ZombieGrey50
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.feature.trip.presentation.FinishedTripUiState
import com.quasavio.ee.trip.ui.components.InfoBlock
import com.quasavio.ee.trip.ui.components.RatingBlock
import com.quasavio.ee.trip.ui.components.TokensBlock
import com.quasavio.ee.trip.ui.tips.TipsButtons

@Composable
fun FinishedTripScreen(
    state: FinishedTripUiState,
    runOutAnimation: Boolean = false,
    onToggleFavorite: () -> Unit
) {
    // Starting as false means the first frame draws the sheet off screen over a transparent
    // backdrop, so flipping it afterwards is what plays the entrance animation.
    var inTransitionFinished by remember { mutableStateOf(false) }
    // The full screen height serves as the hidden offset, so the sheet starts below the visible
    // area whatever its own height; on an 800 dp screen the offset animates from 800 dp to 0 dp.
    val screenHeight = LocalConfiguration.current.screenHeightDp.dp
    // The backdrop goes from transparent to black at 0.6 alpha, over the same 350 ms tween as the
    // offset so both move together.
    val backgroundColor by animateColorAsState(
        targetValue = if (inTransitionFinished) {
            Color.Black.copy(alpha = 0.6f)
        } else {
            Color.Transparent
        },
        animationSpec = tween(350),
        label = "backgroundColorAnimation"
    )
    val yOffset by animateDpAsState(
        targetValue = if (inTransitionFinished) 0.dp else screenHeight,
        animationSpec = tween(350),
        label = "offsetAnimation"
    )

    // The scaffold's container colour is the animated backdrop. The bottom bar with the done
    // button is not offset, so it stays in place while the sheet animates.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        bottomBar = {
            ForusButtonBottomBar(
                modifier = Modifier
                    .background(ZombieGrey50),
                buttonPadding = PaddingValues(
                    start = 38.dp,
                    top = 12.dp,
                    end = 38.dp,
                    bottom = 24.dp
                ),
                text = stringResource(R.string.trip_finished_done_button_title),
                onClick = state.onConfirmClick
            )
        },
        containerColor = backgroundColor
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .padding(paddingValues)
                .padding(top = 100.dp)
                .fillMaxSize(),
            contentAlignment = Alignment.BottomCenter
        ) {
            // The offset moves only where the sheet is drawn and leaves the Box layout unchanged.
            // With BottomCenter alignment and 100 dp of top padding, some backdrop stays visible
            // above even a tall sheet.
            FinishedTripView(
                modifier = Modifier.offset(y = yOffset),
                state = state,
                onToggleFavorite = onToggleFavorite
            )
        }
    }

    // The Unit key runs this effect once each time the screen enters composition, which starts the
    // slide-in.
    LaunchedEffect(Unit) {
        inTransitionFinished = true
    }
    // Keyed on runOutAnimation, so the effect reruns whenever that value changes, but it acts only
    // on true; a later false does not bring the sheet back.
    LaunchedEffect(runOutAnimation) {
        if (runOutAnimation) {
            inTransitionFinished = false
        }
    }
}

@Composable
private fun FinishedTripView(
    modifier: Modifier = Modifier,
    state: FinishedTripUiState,
    onToggleFavorite: () -> Unit
) {
    // The clip comes before the background so the rounded top corners show. The scroll comes
    // before the padding so the padding scrolls together with the blocks.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(
                shape = RoundedCornerShape(
                    topStart = 30.dp,
                    topEnd = 30.dp
                )
            )
            .background(color = ZombieGrey50)
            .verticalScroll(rememberScrollState())
            .padding(top = 8.dp, bottom = 12.dp)
            .padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The favourite button is shown only when a driver id is present.
        InfoBlock(
            title = state.title,
            price = state.price,
            paymentMethodIconKey = state.paymentMethodIconKey,
            paymentMethodTitle = state.paymentMethodTitle,
            showFavoriteButton = state.driverId != null,
            driverPhotoUrl = state.driverPhotoUrl,
            driverName = state.driverName,
            driverFavorite = state.driverFavorite,
            showCallDriver = state.displayCallDriver,
            onCallDriverClick = state.onCallClick,
            onToggleFavorite = onToggleFavorite
        )
        // The value is copied to a local so that the null check smart-casts it for TokensBlock;
        // when it is null the tokens block is left out.
        val tokensAmount = state.tokensAmount
        if (tokensAmount != null) {
            TokensBlock(tokensAmount = tokensAmount)
        }
        // Rating is always allowed here; each rating is passed to the state's onRate.
        RatingBlock(
            rating = state.rating,
            rateAllowed = true,
            onRate = state.onRate
        )
        // The tips buttons appear only when tipsState is non-null.
        val tipsState = state.tipsState
        if(tipsState != null) {
            TipsButtons(
                state = tipsState,
                onCustomAmountClick = state.onTipsCustomAmountClick,
            )
        }
    }
}

/**
 * The preview renders the sheet alone, without the scaffold, backdrop or animations, and with
 * tipsState null, so no tips buttons appear.
 */
@Preview(showBackground = true)
@Composable
private fun FinishedTripViewPreview() {
    val state = remember {
        FinishedTripUiState(
            title = uiTextRaw("Ride is completed!"),
            price = "12.0 €",
            paymentMethodIconKey = "ic_card_terminal_16",
            paymentMethodTitle = uiTextRaw("Terminal"),
            driverId = 1L,
            driverPhotoUrl = null,
            driverName = "Maarika",
            driverFavorite = true,
            driverPhoneNumber = null,
            displayCallDriver = true,
            tokensAmount = "0.12",
            rating = 4,
            tipsState = null,
            onConfirmClick = {},
            onRate = { _: Int ->},
            onTipsCustomAmountClick = { _: Float -> },
            onCallClick = {}
        )
    }
    ForusTheme {
        FinishedTripView(
            state = state,
            onToggleFavorite = {}
        )
    }
}
