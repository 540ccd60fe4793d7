/*
 * Draws one rounded, clickable marketplace tab from a MarketplaceTabUiState, which supplies its
 * title, order type, active flag and click handler. The preview lays two such tabs side by side to
 * show the active and inactive looks together.
 */
package com.quasavio.ee.us_token.ui.marketplace.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.extensions.getLabelLarge
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.ZombieGrey200
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType
import com.quasavio.ee.shared.us_token.presentation.marketplace.home.MarketplaceTabUiState
import com.quasavio.ee.us_token.ui.marketplace.extensions.color

@Composable
fun MarketplaceTab(modifier: Modifier = Modifier, state: MarketplaceTabUiState) {
    // An active tab takes the colour tied to its order type, so a buy tab and a sell tab differ;
    // every inactive tab shares one grey.
    val color = if (state.active) state.type.color() else ZombieGrey200
    // The order of modifiers matters: clip comes before background, so the fill is drawn with
    // rounded corners, and before clickable, so the press ripple stays inside those corners.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(32.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(color)
            .clickable(onClick = state.onClick),
        contentAlignment = Alignment.Center
    ) {
        // White text sits on the coloured active fill; inactive tabs use the theme primary colour
        // on grey instead.
        val textColor = if (state.active) Color.White else MaterialTheme.colors.primary
        Text(
            text = state.title.getStringOrEmpty(),
            color = textColor,
            style = MaterialTheme.typography.getLabelLarge()
        )
    }
}

@Composable
private fun PreviewMarketplaceTabs() {
    // remember keeps the same two states across recompositions instead of rebuilding the list each
    // time.
    val tabs = remember {
        listOf(
            MarketplaceTabUiState(
                type = MarketplaceOrderType.BUY,
                title = uiTextRaw("Buyers"),
                active = false,
                onClick = {}
            ),
            MarketplaceTabUiState(
                type = MarketplaceOrderType.SELL,
                title = uiTextRaw("Sellers"),
                active = true,
                onClick = {}
            )
        )
    }
    ForusTheme {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) on each tab splits the row's width equally after the 6 dp gaps, so two
            // tabs each take half.
            tabs.forEach { tab ->
                MarketplaceTab(modifier = Modifier.weight(1f), state = tab)
            }
        }
    }
}
