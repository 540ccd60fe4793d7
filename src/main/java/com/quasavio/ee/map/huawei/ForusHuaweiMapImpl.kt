/*
 * Supplies a ForusMap implementation: a composable invoke, generic over marker and overlay item
 * types, receiving the map UI state, padding for the map content, and a composable that takes an
 * overlay item and a Modifier.
 */
package com.quasavio.ee.map.huawei

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.quasavio.ee.map.contract.ForusMap
import com.quasavio.ee.shared.core_map.model.BaseMarker
import com.quasavio.ee.shared.core_map.model.BaseOverlayItem
import com.quasavio.ee.shared.core_map.presentation.MapUiState

class ForusHuaweiMapImpl() : ForusMap {
    @Composable
    override fun <MarkerType : BaseMarker, OverlayItemType : BaseOverlayItem> invoke(
        state: MapUiState<MarkerType, OverlayItemType>,
        contentPadding: PaddingValues,
        overlayItemContent: @Composable (OverlayItemType, Modifier) -> Unit
    ) {
        TODO("Not yet implemented")
    }
}
