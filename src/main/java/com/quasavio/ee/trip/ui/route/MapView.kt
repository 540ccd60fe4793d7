/*
 * Builds a location-picking screen by stacking layers in one full-screen Box: a map drawn by the
 * supplied ForusMap, a white header with a title, a "where to" line and a spinner, a pin, and a
 * confirm button. The map gets fixed top and bottom content padding, and the pin's vertical offset
 * is computed from the same two constants, so the pin stays over the middle of the map band left
 * between the header and the button. The preview feeds in a ForusMap that draws nothing and a
 * state at coordinates 0,0.
 */
package com.quasavio.ee.trip.ui.route

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.appbar.ForusTopAppBar
import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.components.progress.IndeterminateCircularProgressIndicator
import com.quasavio.ee.core_ui.extensions.TypographyMaterial3
import com.quasavio.ee.core_ui.pinner.BouncyPin
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.map.contract.ForusMap
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.location.Location
import com.quasavio.ee.shared.core.presentation.Updatable
import com.quasavio.ee.shared.core_map.model.BaseMarker
import com.quasavio.ee.shared.core_map.model.BaseOverlayItem
import com.quasavio.ee.shared.core_map.presentation.CameraState
import com.quasavio.ee.shared.core_map.presentation.MapUiState

/**
 * Used both as the map's content padding and in the pin offset; with 100dp and 235dp the pin
 * shifts (100 - 235) / 2 = -67.5dp, then -42.5dp and +4.5dp, for a total of -105.5dp from the Box
 * centre.
 */
private val MapTopPadding = 100.dp
private val MapBottomPadding = 235.dp

@Composable
fun MapView(
    mapComposer: ForusMap,
    mapState: MapUiState<BaseMarker, BaseOverlayItem>,
    pinLifted: Boolean = true,
) {
    // Only top and bottom are inset, so the horizontal centre of the map content is unchanged and
    // the pin needs no horizontal offset.
    val overlayPadding = PaddingValues(
        start = 0.dp,
        top = MapTopPadding,
        end = 0.dp,
        bottom = MapBottomPadding,
    )

    // Box children draw in declaration order, so the header, pin and button sit above the map.
    Box(modifier = Modifier.fillMaxSize()) {
        // The trailing lambda fills the overlay-item content slot and draws nothing for any item.
        mapComposer(
            mapState,
            overlayPadding,
        ) { _, _ -> }

        Header()

        // Centers the pin within the map area left visible between the top and bottom paddings
        Pin(
            modifier = Modifier
                .align(Alignment.Center)
                .offset(y = (MapTopPadding - MapBottomPadding) / 2)
                .offset(y = (-42.5).dp)
                .offset(y = 4.5.dp),
            lifted = pinLifted,
        )

        // enabled is passed as true here, so the button is never shown disabled by this screen.
        ConfirmButton(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(
                    start = 16.dp,
                    top = 0.dp,
                    end = 16.dp,
                    bottom = 32.dp,
                ),
            enabled = true,
            onClick = {},
        )
    }
}

@Composable
private fun Header() {
    // The shadow comes before the background in the chain, so it outlines the white header
    // surface.
    Column(
        modifier = Modifier
            // Consumes touches so they don't reach the map below the header
            .pointerInput(Unit) {}
            .shadow(2.dp)
            .background(Color.White),
    ) {
        ForusTopAppBar(
            title = stringResource(R.string.choose_location_on_map_screen_title),
            onNavigationIconClick = {},
        )
        Row(
            modifier = Modifier.padding(
                start = 32.dp,
                top = 32.dp,
                end = 32.dp,
                bottom = 24.dp,
            ),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text all width the spinner doesn't need, keeping the 30dp
            // spinner pinned to the row's end.
            Text(
                text = stringResource(R.string.trip_route_placeholder_where_to),
                modifier = Modifier.weight(1f),
                color = primary,
                style = TypographyMaterial3.titleMedium3,
            )
            IndeterminateCircularProgressIndicator(
                modifier = Modifier.size(30.dp),
                color = primary,
                strokeWidth = 2.dp,
            )
        }
    }
}

/**
 * The Box only carries the caller's alignment and offsets; lifted is forwarded unchanged to
 * BouncyPin.
 */
@Composable
private fun Pin(
    modifier: Modifier,
    lifted: Boolean,
) {
    Box(modifier = modifier) {
        BouncyPin(lifted)
    }
}

/**
 * fillMaxWidth is appended after the caller's 16dp side padding, so the button spans the screen
 * width minus 32dp.
 */
@Composable
private fun ConfirmButton(
    modifier: Modifier,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    ForusButton(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        text = stringResource(R.string.home_confirm_category_button_title),
    )
}

/**
 * remember keeps one ForusMap instance across recompositions; its invoke is empty, so the preview
 * shows only the layers above the map.
 */
@Composable
private fun MapViewPreview() {
    val mapComposer = remember {
        object : ForusMap {
            @Composable
            override fun <MarkerType : BaseMarker, OverlayItemType : BaseOverlayItem> invoke(
                state: MapUiState<MarkerType, OverlayItemType>,
                contentPadding: PaddingValues,
                overlayItemContent: @Composable (OverlayItemType, Modifier) -> Unit,
            ) {
            }
        }
    }
    ForusTheme {
        MapView(
            mapComposer = mapComposer,
            mapState = MapUiState(
                Location(LatLng(0.0, 0.0), 10f, 0f),
                Updatable(CameraState(LatLng(0.0, 0.0), 0f)),
                {},
                {},
                { _, _ -> },
                {},
                {},
                emptyList(),
                emptyList(),
            ),
        )
    }
}

/**
 * Returns the same state that the preview builds inline: location and camera at 0,0 with empty
 * callbacks and empty lists.
 */
private fun mockMapState(): MapUiState<BaseMarker, BaseOverlayItem> = MapUiState(
    Location(LatLng(0.0, 0.0), 10f, 0f),
    Updatable(CameraState(LatLng(0.0, 0.0), 0f)),
    {},
    {},
    { _, _ -> },
    {},
    {},
    emptyList(),
    emptyList(),
)
