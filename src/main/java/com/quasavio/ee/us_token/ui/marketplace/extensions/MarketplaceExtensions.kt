/*
 * Maps an order type to a theme color, BUY to primary and SELL to secondary; it must run in
 * composition because it reads MaterialTheme.colors.
 */
package com.quasavio.ee.us_token.ui.marketplace.extensions

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType

@Composable
fun MarketplaceOrderType.color(): Color =
    when (this) {
        MarketplaceOrderType.BUY -> MaterialTheme.colors.primary
        MarketplaceOrderType.SELL -> MaterialTheme.colors.secondary
    }
