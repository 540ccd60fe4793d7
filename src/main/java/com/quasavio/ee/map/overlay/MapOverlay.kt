/*
 * Positions caller-supplied composables on a map: each overlay item's latLng is turned into a
 * screen Point by the MapProjection, and the content lambda receives the item with a Modifier that
 * offsets it to that point.
 */
package com.quasavio.ee.map.overlay

import android.graphics.Point
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import com.quasavio.ee.map.contract.MapProjection
import com.quasavio.ee.shared.core_map.model.BaseOverlayItem

object MapOverlay {
    @Composable
    operator fun <OverlayItemType : BaseOverlayItem> invoke(
        overlayItems: List<OverlayItemType>,
        projection: MapProjection,
        content: @Composable (
            item: OverlayItemType,
            modifier: Modifier
        ) -> Unit
    ) {

        // Each item is projected during composition, once per list entry, and an empty list emits
        // nothing.
        overlayItems.forEach { item ->
            val point = projection.toScreenLocation(item.latLng)
            OverlayItem(point = point) { modifier ->
                content(item, modifier)
            }
        }
    }

    @Composable
    private fun OverlayItem(
        point: Point,
        content: @Composable (Modifier) -> Unit
    ) {
        content(
            Modifier
                .offset {
                    IntOffset(
                        point.x,
                        point.y
                    )
                }
        )
    }
}
