/*
 * Draws the auto-search screen over a map: pulsating circles and a centre pin, both raised by the
 * gap between the map's bottom and top paddings, plus a pulsating car marker at the driver's
 * projected screen position while a driver is being requested. AutoSearchView passes the state to
 * OverlayView, a bottom sheet with a cancel button, a car and driver row, and a status line. A
 * RequestingUiState fills the car and driver cells, while a SearchingUiState leaves them empty and
 * fades them out. The marker position is computed during composition from the projection that is
 * passed in.
 */
package com.quasavio.ee.trip.ui.auto_search

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.quasavio.ee.core_ui.components.button.CancelButton
import com.quasavio.ee.core_ui.components.progress.IndeterminateCircularProgressIndicator
import com.quasavio.ee.core_ui.pulsating_circles.PulsatingCircles
import com.quasavio.ee.core_ui.theme.zombieGrey900
import com.quasavio.ee.map.contract.MapProjection
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.util.asString
import com.quasavio.ee.shared.trip.presentation.auto_search.AutoSearchUiState
import com.quasavio.ee.shared.trip.presentation.auto_search.RequestingUiState
import com.quasavio.ee.shared.trip.presentation.auto_search.SearchingUiState
import com.quasavio.ee.trip.R

@Composable
fun AutoSearchView(
    state: AutoSearchUiState,
    mapTopPadding: Dp,
    mapBottomPadding: Dp,
    mapProjection: MapProjection,
    updateMapZoom: (LatLng) -> Unit,
    onCancelClick: () -> Unit
) {
    // Bottom padding makes centred content sit half this value above the box centre. For example,
    // with a top of 40dp and a bottom of 200dp, the padding is 160dp and the pin sits 80dp higher.
    // Modifier.padding rejects negative values, so the bottom padding is expected to be at least
    // the top padding.
    val padding = mapBottomPadding - mapTopPadding
    Box(Modifier.fillMaxSize()) {
        if (state is RequestingUiState) {
            val driverLatLng = LatLng(
                state.driverLocation.lat,
                state.driverLocation.lng,
            )
            // Keyed on the location, so the zoom callback runs once per new driver location rather
            // than on every recomposition.
            LaunchedEffect(state.driverLocation) {
                updateMapZoom(driverLatLng)
            }
            // The projection returns pixels, which are converted to dp inside LocalDensity. The
            // result is shifted by half the marker size so the marker's centre, not its corner,
            // lands on the driver.
            val screenLocation = mapProjection.toScreenLocation(driverLatLng)
            with(LocalDensity.current) {
                PulsatingCarMarker(
                    modifier = Modifier.offset(
                        x = screenLocation.x.toDp() - PulsatingCarMarkerSize / 2,
                        y = screenLocation.y.toDp() - PulsatingCarMarkerSize / 2,
                    )
                )
            }
        }

        // Uses the same bottom padding as the pin so the circles stay centred on it.
        PulsatingCircles(Modifier.padding(bottom = padding))

        Image(
            painter = painterResource(R.drawable.ic_point_map_center_14),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.Center)
                .padding(bottom = padding)
                .size(18.dp)
        )
        OverlayView(
            state = state,
            modifier = Modifier.align(Alignment.BottomCenter),
            onCancelClick = onCancelClick,
        )
    }
}

@Composable
private fun OverlayView(
    state: AutoSearchUiState,
    modifier: Modifier,
    onCancelClick: () -> Unit,
) {
    // This when has no else branch, so it must cover every AutoSearchUiState subtype, and adding
    // one makes this fail to compile.
    val statusText = when (state) {
        is RequestingUiState -> state.statusText
        is SearchingUiState -> state.statusText
    }

    Column(
        modifier
            .fillMaxWidth()
            .background(
                MaterialTheme.colors.surface,
                RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
            )
            .padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 32.dp)
    ) {
        CancelButton(onClick = onCancelClick)

        // A SearchingUiState becomes null here, which RequestingView treats as the not-requesting
        // layout.
        RequestingView(state as? RequestingUiState)

        Spacer(Modifier.height(24.dp))

        StatusText(statusText.asString(LocalContext.current), Modifier.align(Alignment.CenterHorizontally))
    }
}

@Composable
private fun RequestingView(state: RequestingUiState?) {
    val isRequesting = state != null
    Row(Modifier.fillMaxWidth()) {
        // This spacer and the weighted driver box take equal shares, which keeps the car cell
        // horizontally centred in the row.
        Spacer(Modifier.weight(1f))
        Box(contentAlignment = Alignment.Center) {
            IndeterminateCircularProgressIndicator(modifier = Modifier.size(100.dp))
            // The 100dp progress ring surrounds the 72dp circular car photo.
            CarCell(isRequesting = isRequesting, imageUrl = state?.carPhotoUrl)
        }
        Box(Modifier.weight(1f).padding(start = 32.dp, top = 26.dp)) {
            DriverCell(
                isRequesting = isRequesting,
                imageUrl = state?.driverPhotoUrl,
                driverName = state?.driverName,
            )
        }
    }
}

@Composable
private fun CarCell(isRequesting: Boolean, imageUrl: String?) {
    // Without a car URL the placeholder avatar is shown, and while not requesting there is no
    // image data at all.
    val model = if (!isRequesting) null else imageUrl ?: R.drawable.ic_avatar_placeholder
    AnimatedVisibility(
        visible = isRequesting,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // Only the car image goes through an ImageRequest with crossfade, whereas the driver image
        // passes its model straight to AsyncImage.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(model)
                .crossfade(true)
                .build(),
            contentDescription = "car photo",
            modifier = Modifier
                .size(72.dp)
                .clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
    }
}

@Composable
private fun DriverCell(
    isRequesting: Boolean,
    imageUrl: String?,
    driverName: String?,
) {
    Column {
        // This fixed 52dp box keeps the column height the same whether or not the photo is
        // visible.
        Box(Modifier.size(52.dp)) {
            val model = if (isRequesting) imageUrl ?: R.drawable.ic_avatar_placeholder else null
            // The fully qualified name selects the top-level overload rather than the ColumnScope
            // extension reachable from the enclosing Column.
            androidx.compose.animation.AnimatedVisibility(
                visible = isRequesting,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                AsyncImage(
                    model = model,
                    contentDescription = "driver photo",
                    modifier = Modifier
                        .size(52.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            }
        }
        Spacer(Modifier.height(4.dp))
        // padStart(6) left-pads short names, so "Ann" becomes three spaces followed by "Ann", and
        // a null name becomes six spaces. Longer names are cut to one line with an ellipsis.
        Text(
            text = (driverName ?: "").padStart(6),
            color = MaterialTheme.colors.primary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.subtitle1,
        )
    }
}

@Composable
private fun StatusText(text: String, modifier: Modifier) {
    // Medium-weight h5 text in a fixed grey, centred by the modifier that OverlayView passes in.
    Text(
        text = text,
        modifier = modifier,
        color = zombieGrey900,
        style = MaterialTheme.typography.h5.copy(fontWeight = FontWeight.Medium),
    )
}
