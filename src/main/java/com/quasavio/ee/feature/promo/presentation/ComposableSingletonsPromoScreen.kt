/*
 * Holds the lambdas for lazy list items: two shimmer placeholders and an animated empty-state
 * promo card.
 */
package com.quasavio.ee.feature.promo.presentation

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal val firstShimmerPlaceholder: @Composable LazyItemScope.() -> Unit = {
    PromoShimmerCard()
}

/**
 * Draws the same PromoShimmerCard as firstShimmerPlaceholder.
 */
internal val secondShimmerPlaceholder: @Composable LazyItemScope.() -> Unit = {
    PromoShimmerCard()
}

/**
 * animateItemPlacement needs this experimental opt-in.
 */
@OptIn(ExperimentalFoundationApi::class)
internal val emptyPromoItem: @Composable LazyItemScope.() -> Unit = {
    PromoEmptyCard(Modifier.animateItemPlacement())
}
