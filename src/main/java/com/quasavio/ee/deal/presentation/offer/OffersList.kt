/*
 * Shows offers as a lazily composed, scrolling column of offer cards spaced 8dp apart, filling the
 * space left by the caller's modifier.
 */
package com.quasavio.ee.deal.presentation.offer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quasavio.ee.shared.deal.presentation.offer.OfferUiState

@Composable
fun OffersList(
    offers: List<OfferUiState>,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues,
) {
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Keying by id keeps each card's state with its offer when the list changes; ids must be
        // unique, since LazyColumn rejects duplicate keys.
        items(items = offers, key = { it.id }) {
            OfferCard(state = it)
        }
    }
}
