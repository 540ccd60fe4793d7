/*
 * Two composables draw a marketplace header bar. The general one lays out a row holding a
 * circular, clickable back chevron followed by whatever row content the caller supplies. The
 * balance overload passes that row a right-aligned label built from a formatted string resource,
 * with the balance substring restyled in the secondary color at headline size.
 */
package com.quasavio.ee.us_token.ui.marketplace.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.extensions.headlineMedium
import com.quasavio.ee.core_ui.extensions.labelLarge

@Composable
fun MarketplaceTopBar(
    backgroundColor: Color = MaterialTheme.colors.surface,
    onBackClick: () -> Unit,
    content: @Composable RowScope.() -> Unit = {}
) {
    // Padding comes before height, so the 48dp applies to the content area and the bar's total
    // height is 66dp.
    Row(
        modifier = Modifier
            .background(backgroundColor)
            .padding(start = 16.dp, top = 18.dp, end = 16.dp, bottom = 0.dp)
            .height(48.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Clip comes before clickable, so the press ripple stays inside the circle.
        Icon(
            painter = painterResource(com.quasavio.ee.us_token.R.drawable.ic_chevron_left_48),
            contentDescription = null,
            modifier = Modifier
                .clip(CircleShape)
                .size(48.dp)
                .clickable(onClick = onBackClick),
            tint = Color.Black
        )

        // Caller content follows the icon inside the same RowScope, so it can use weight or
        // alignment against the icon.
        content()
    }
}

@Composable
fun MarketplaceTopBar(
    balance: String,
    backgroundColor: Color = MaterialTheme.colors.surface,
    onBackClick: () -> Unit
) {
    MarketplaceTopBar(
        backgroundColor = backgroundColor,
        onBackClick = onBackClick
    ) {
        val text = stringResource(R.string.marketplace_balance, balance)
        // Highlight the balance value inside the formatted text
        val startIndex = if (balance.isBlank()) -1 else text.indexOf(balance)
        val endIndex = startIndex + balance.length

        val annotatedString = buildAnnotatedString {
            append(text)

            // indexOf returns -1 when the balance is absent, which also makes endIndex
            // meaningless, so no span is added.
            if (startIndex >= 0) {
                addStyle(
                    style = SpanStyle(
                        color = MaterialTheme.colors.secondary,
                        fontSize = MaterialTheme.typography.headlineMedium.fontSize,
                        fontWeight = MaterialTheme.typography.headlineMedium.fontWeight
                    ),
                    start = startIndex,
                    end = endIndex
                )
            }
        }

        // Primary color covers the surrounding words, while the span overrides the balance;
        // fillMaxWidth with End alignment pushes the label to the bar's right edge.
        Text(
            text = annotatedString,
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colors.primary,
            textAlign = TextAlign.End,
            style = MaterialTheme.typography.labelLarge
        )
    }
}
