/*
 * Supplies home screen composables: a sheet body chosen by the sheet state, a map overlay item
 * renderer, and text for the map area.
 */
package com.quasavio.ee.car_sharing.ui.home

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quasavio.ee.shared.car_sharing.presentation.home.CarSharingHomeBottomSheetState
import com.quasavio.ee.shared.core_map.model.BaseOverlayItem

/**
 * The Filters state gets the filter content, CarDetails passes only its data on, and any other
 * state shows no sheet body.
 */
internal val carSharingHomeSheetContent: @Composable (state: CarSharingHomeBottomSheetState) -> Unit = { state ->
    when (state) {
        is CarSharingHomeBottomSheetState.Filters -> FiltersBottomSheetContent(state)

        is CarSharingHomeBottomSheetState.CarDetails -> CarDetailsBottomSheetContent(state.data)

        else -> {}
    }
}

/**
 * Ignores both the item and the modifier, so overlay items emit no UI.
 */
internal val carSharingHomeOverlayItemContent: @Composable (BaseOverlayItem, Modifier) -> Unit =
    { _, _ -> }

/**
 * The text fills all the space given to it, inset by 2 dp on every side.
 */
internal val carSharingHomeMapPlaceholder: @Composable () -> Unit = {
    Text(
        text = "Map here",
        modifier = Modifier
            .fillMaxSize()
            .padding(2.dp)
    )
}
