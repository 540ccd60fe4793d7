/*
 * Draws a price stepper from an AdjustPriceUiState and holds no state of its own. The public
 * AdjustPriceView lays out a card with the private Header, then a row where two AdjustPriceButton
 * calls flank a PriceView. Texts, enabled flags and click lambdas all come from the state object.
 * Taps are only forwarded to its onMinusClick and onPlusClick, so the caller must supply a new
 * state to change what is shown.
 */
package com.quasavio.ee.core_ui.adjust_price

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.theme.ZombieGrey100
import com.quasavio.ee.core_ui.theme.ZombieGrey800
import com.quasavio.ee.shared.core.presentation.adjust_price.AdjustPriceUiState

private val AdjustPriceButtonWidth = 55.dp
/**
 * Puts the button and price circles on one centre line: 14.5 plus half of the 55dp button is 42,
 * which is half of the 84dp PriceViewSize.
 */
private val AdjustPriceButtonTopMargin = 14.5.dp
private val PriceViewSize = 84.dp
/**
 * Because the buttons and the price have fixed widths, the row is always 55 + 40 + 84 + 40 + 55 =
 * 274dp wide, whatever the texts are.
 */
private val PriceViewMargin = 40.dp

/**
 * Price adjustment panel: a rounded card with an optional title and a row
 * (minus · current price · plus). The adjust buttons and the price are top-aligned.
 */
@Composable
fun AdjustPriceView(
    state: AdjustPriceUiState,
    title: String,
    modifier: Modifier = Modifier,
    color: Color = Color(0xFFECEAEF),
    shape: Shape = MaterialTheme.shapes.medium,
    padding: PaddingValues = PaddingValues(start = 0.dp, top = 16.dp, end = 0.dp, bottom = 20.dp)
) {
    // The background is drawn before the padding, so the coloured shape also covers the padded
    // area.
    Column(
        modifier = modifier
            .background(color, shape)
            .padding(padding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Header(title)

        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
            // The third argument is only the icon's accessibility description; the visible caption
            // under the button is minusText from the state.
            AdjustPriceButton(
                painterResource(R.drawable.ic_minus_fill),
                state.minusText,
                "minus",
                state.minusEnabled,
                state.onMinusClick
            )
            Spacer(Modifier.width(PriceViewMargin))
            PriceView(state.priceText)
            Spacer(Modifier.width(PriceViewMargin))
            AdjustPriceButton(
                painterResource(R.drawable.ic_plus_fill),
                state.plusText,
                "plus",
                state.plusEnabled,
                state.onPlusClick
            )
        }
    }
}

@Composable
private fun Header(title: String) {
    // A blank title emits nothing, including the 6dp gap, so the row then starts right at the
    // card's top padding.
    if (title.isBlank()) return
    Text(text = title, color = MaterialTheme.colors.primary, style = MaterialTheme.typography.body2)
    Spacer(Modifier.height(6.dp))
}

@Composable
private fun PriceView(text: String) {
    Box(
        Modifier
            .size(PriceViewSize)
            .background(MaterialTheme.colors.onPrimary, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // The box has a fixed size, so a single line keeps a long price inside the 84dp circle
        // instead of wrapping it onto more lines.
        Text(
            text = text,
            color = MaterialTheme.colors.primary,
            style = MaterialTheme.typography.h4,
            maxLines = 1
        )
    }
}

@Composable
private fun AdjustPriceButton(
    icon: Painter,
    label: String,
    contentDescription: String,
    enabled: Boolean,
    onClick: () -> Unit
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
        Spacer(Modifier.height(AdjustPriceButtonTopMargin))
        // Clicks go through Surface's enabled flag, so a disabled button ignores taps as well as
        // switching to the grey colours below.
        Surface(
            onClick = onClick,
            enabled = enabled,
            shape = CircleShape,
            elevation = 2.dp,
            modifier = Modifier.size(AdjustPriceButtonWidth)
        ) {
            Box(
                Modifier.background(if (enabled) MaterialTheme.colors.onPrimary else ZombieGrey100),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painter = icon,
                    contentDescription = contentDescription,
                    tint = if (enabled) MaterialTheme.colors.primary else ZombieGrey800,
                    modifier = Modifier.size(24.dp)
                )
            }
        }
        Spacer(Modifier.height(4.dp))
        // The label width is fixed to the button width, so a long label wraps under its button
        // instead of widening the column and pushing the price sideways.
        Text(
            text = label,
            textAlign = TextAlign.Center,
            color = MaterialTheme.colors.primary,
            style = MaterialTheme.typography.body1,
            modifier = Modifier.width(AdjustPriceButtonWidth)
        )
    }
}
