/*
 * Contract for a composable map that renders a MapUiState and honours content padding. It draws
 * each overlay item through the supplied composable, which receives the item and a Modifier to
 * apply.
 */
package com.quasavio.ee.map.contract

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.quasavio.ee.shared.core_map.model.BaseMarker
import com.quasavio.ee.shared.core_map.model.BaseOverlayItem
import com.quasavio.ee.shared.core_map.presentation.MapUiState

interface ForusMap {
    @Composable
    operator fun <MarkerType : BaseMarker, OverlayItemType : BaseOverlayItem> invoke(
        uiState: MapUiState<MarkerType, OverlayItemType>,
        contentPadding: PaddingValues,
        overlayItemContent: @Composable (OverlayItemType, Modifier) -> Unit,
    )
}
