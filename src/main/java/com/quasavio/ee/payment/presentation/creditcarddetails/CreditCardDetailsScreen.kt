/*
 * Shows a saved credit card's details with a one-time entry animation: the card starts pushed down
 * and springs up into its layout slot while a remove-card button fades in to its right-aligned
 * spot below. Everything displayed, plus the delete callback, comes from CreditCardDetailsUiState,
 * while the top bar's navigation icon calls onNavigateUp.
 */
package com.quasavio.ee.payment.presentation.creditcarddetails

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.extensions.TypographyMaterial3
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.secondary
import com.quasavio.ee.core_ui.theme.zombieGrey100
import com.quasavio.ee.payment.presentation.TopAppBar
import com.quasavio.ee.payment.presentation.components.creditcard.CreditCard
import com.quasavio.ee.shared.payment.presentation.creditcarddetails.CreditCardDetailsUiState
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

@Composable
fun CreditCardDetailsScreen(
    state: CreditCardDetailsUiState,
    onNavigateUp: () -> Unit,
) {
    val density = LocalDensity.current

    // The card's starting downward offset in whole pixels for the current density, e.g. 66px at
    // density 2.0.
    val offsetPx = with(density) { 33.dp.roundToPx() }

    // Remembered so the animated position survives recompositions; it starts at offsetPx and is
    // driven to 0 by the effect below.
    val cardOffsetAnimatable = remember {
        Animatable(offsetPx.toFloat())
    }

    // False on first composition so the button is not shown until the effect flips it once.
    var deleteButtonVisible by remember { mutableStateOf(false) }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        containerColor = zombieGrey100,
        topBar = {
            TopAppBar(
                title = stringResource(R.string.payment_cc_details),
                onNavigationIconClick = onNavigateUp,
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp, vertical = 26.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The lambda form of offset reads the animated value during placement, so each frame
            // moves the card without recomposing the column; e.g. a value of 12.6 places the card
            // 13px down.
            CreditCard(
                modifier = Modifier.offset {
                    IntOffset(0, cardOffsetAnimatable.value.roundToInt())
                },
                expired = state.isExpired,
                number = state.number,
                expiry = state.expiry
            )

            // While invisible nothing is composed here, so no space is taken; once visible, the
            // full button is laid out at once and only its alpha rises from 0. With the effect's
            // 500ms pause plus the 800ms delay, the fade starts about 1.3s in and ends about 1.6s
            // in.
            AnimatedVisibility(
                visible = deleteButtonVisible,
                modifier = Modifier.align(Alignment.End),
                enter = fadeIn(animationSpec = tween(durationMillis = 300, delayMillis = 800, easing = LinearEasing), initialAlpha = 0f)
            ) {
                // Tapping only invokes the state's callback; nothing here hides the button again.
                DeleteButton(Modifier.padding(vertical = 17.dp), onClick = state.onDeleteClick)
            }
        }
    }

    // After a short pause, reveal the delete button and spring the card up into place.
    LaunchedEffect(Unit) {
        delay(500)
        deleteButtonVisible = true
        // Suspends until the spring settles; a damping ratio below 1 lets the card overshoot above
        // 0 and bounce back, and keying on Unit means new state values never restart it.
        cardOffsetAnimatable.animateTo(
            targetValue = 0f,
            animationSpec = spring(
                dampingRatio = 0.65f,
                stiffness = 138f
            )
        )
    }
}

/**
 * A clickable row of a bin icon and a remove-card label, both tinted secondary.
 */
@Composable
internal fun DeleteButton(modifier: Modifier, onClick: () -> Unit) {
    // Clip comes before clickable so the press ripple keeps the rounded corners, and the inner
    // padding after clickable sits inside the touch area.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable(
                onClick = onClick
            )
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Decorative only; the label text supplies the accessible name.
        Icon(
            modifier = Modifier.size(32.dp),
            painter = painterResource(com.quasavio.ee.core_ui.R.drawable.ic_bin_32),
            contentDescription = null,
            tint = secondary
        )
        Text(
            text = stringResource(R.string.credit_card_remove_card),
            style = TypographyMaterial3.titleMedium3,
            color = secondary
        )
    }
}

/**
 * Renders the screen with an expired sample card and a no-op navigation callback.
 */
@Composable
@Preview(showBackground = true)
private fun CreditCardDetailsScreenPreview() {
    ForusTheme {
        CreditCardDetailsScreen(
            CreditCardDetailsUiState(
                number = "2281 60** **** *861",
                expiry = "06/2024",
                isExpired = true
            ),
            {}
        )
    }
}
