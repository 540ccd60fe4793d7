/*
 * Renders a footer showing up to two preformatted amounts side by side: an average price on the
 * left and a total value on the right, each under a localized label. Each side is emitted only
 * when its string is non-null, so a caller hides a side by passing null, and with both null the
 * row has no children. Tapping a side's chip and icon fires that side's own callback. No number
 * formatting happens here.
 */
package com.quasavio.ee.us_token.ui.marketplace.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.extensions.getBodySmall
import com.quasavio.ee.core_ui.extensions.getNonScaledSp
import com.quasavio.ee.core_ui.extensions.getTitleLarge
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.Primary

/**
 * Stateless: text arrives as parameters and taps leave through the two lambdas, so only
 * recomposition with new strings changes what is shown.
 */
@Composable
fun UsTokenBalanceFooter(
    averagePrice: String?,
    totalValue: String?,
    onInfoPriceClick: () -> Unit,
    onInfoValueClick: () -> Unit
) {
    // Bottom alignment keeps both chips along the bottom edge even when the columns differ in
    // height, for example when one label wraps to two lines.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Bottom,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // With weight(1f) on each column, two present columns split the width left after the 8dp
        // gap equally. A single present column is the only weighted child, so it takes the full
        // width.
        averagePrice?.let { priceText ->
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // fontSize overrides the style's own size with that size passed through
                // getNonScaledSp. Every Text here repeats this pattern.
                Text(
                    text = stringResource(R.string.marketplace_balance_average_price),
                    style = MaterialTheme.typography.getBodySmall(),
                    fontSize = MaterialTheme.typography.getBodySmall().fontSize.getNonScaledSp(),
                    color = MaterialTheme.colors.primary
                )
                // The click target is the whole row, so tapping either the chip or the icon calls
                // onInfoPriceClick.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    modifier = Modifier.clickable(onClick = onInfoPriceClick)
                ) {
                    // With one line and an ellipsis, a long amount is cut off within its column
                    // instead of wrapping. Padding is 2dp on top and 0dp at the bottom.
                    Text(
                        text = priceText,
                        modifier = Modifier
                            .background(
                                color = MaterialTheme.colors.primary,
                                shape = RoundedCornerShape(5.dp)
                            )
                            .padding(start = 10.dp, end = 10.dp, bottom = 0.dp, top = 2.dp),
                        color = MaterialTheme.colors.onPrimary,
                        style = MaterialTheme.typography.getTitleLarge(),
                        fontSize = MaterialTheme.typography.getTitleLarge().fontSize.getNonScaledSp(),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,

                        )
                    // A null contentDescription gives the icon no spoken label of its own. Its
                    // tint comes from the Primary constant, not from MaterialTheme.colors.primary.
                    Icon(
                        painter = painterResource(id = R.drawable.ic_info_24),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = Primary
                    )
                }
            }
        }

        // Alignment.End on the column, together with TextAlign.End on the label, right-aligns this
        // side as a mirror of the left one.
        totalValue?.let { value ->
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.End
            ) {
                Text(
                    text = stringResource(R.string.marketplace_balance_value),
                    style = MaterialTheme.typography.getBodySmall(),
                    fontSize = MaterialTheme.typography.getBodySmall().fontSize.getNonScaledSp(),
                    color = MaterialTheme.colors.primary,
                    textAlign = TextAlign.End
                )
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    modifier = Modifier.clickable(onClick = onInfoValueClick)
                ) {
                    // The icon comes before the chip, so it sits on the inner side and the chip
                    // stays at the row's outer edge.
                    Icon(
                        painter = painterResource(id = R.drawable.ic_info_24),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = Primary
                    )
                    // Text color is fixed white on the theme's secondary color, whereas the price
                    // chip uses the theme's onPrimary.
                    Text(
                        text = value,
                        color = Color.White,
                        modifier = Modifier
                            .background(
                                color = MaterialTheme.colors.secondary,
                                shape = RoundedCornerShape(5.dp)
                            )
                            .padding(start = 10.dp, end = 10.dp, bottom = 0.dp, top = 2.dp),
                        style = MaterialTheme.typography.getTitleLarge(),
                        fontSize = MaterialTheme.typography.getTitleLarge().fontSize.getNonScaledSp(),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

@Preview
@Composable
private fun PreviewUsTokenBalanceFooter() {
    // The footer reads colors and typography from MaterialTheme, so the preview wraps it in
    // ForusTheme.
    ForusTheme {
        // Both amounts are given, so the preview shows both columns. The callbacks do nothing.
        UsTokenBalanceFooter(
            averagePrice = "1,23 €",
            totalValue = "10,25 €",
            onInfoPriceClick = {},
            onInfoValueClick = {}
        )
    }
}
