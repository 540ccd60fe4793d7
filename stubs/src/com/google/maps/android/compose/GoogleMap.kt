// Stand-in for Maps Compose (maps-compose; it wraps the Google Maps SDK, which needs Google Play
// services and can't draw under Robolectric): a Compose canvas that draws the map simply
// (background colour with a tile grid, markers, the my-location dot from the location source) in
// Web Mercator, pans and zooms the camera on drag and pinch, and reports taps: on a marker to its
// onClick, elsewhere to onMapClick with the tapped LatLng.
package com.google.maps.android.compose

import android.location.Location
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.draw.drawBehind
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.LocationSource
import com.google.android.gms.maps.MapViewport
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import kotlinx.coroutines.launch

/**
 * Builds a MapViewport from the measured size, density and content padding and hands it to the
 * camera state after each composition. Drag and pinch go through the state's start, gesture and
 * end calls. Taps are tested against the markers from the last registered back, so the one drawn
 * on top wins. The content registers markers through LocalMapMarkers, and drawing reads them from
 * the same list.
 */
@Composable
fun GoogleMap(
    modifier: Modifier = Modifier,
    cameraPositionState: CameraPositionState = remember { CameraPositionState() },
    properties: MapProperties = MapProperties(),
    uiSettings: MapUiSettings = MapUiSettings(),
    locationSource: LocationSource? = null,
    onMapClick: ((LatLng) -> Unit)? = null,
    contentPadding: PaddingValues = PaddingValues(),
    content: (@Composable () -> Unit)? = null,
) {
    val context = LocalContext.current
    val localDensity = LocalDensity.current
    val layoutDirection = LocalLayoutDirection.current
    val scope = rememberCoroutineScope()
    val markers = remember { mutableStateListOf<MarkerEntry>() }
    var size by remember { mutableStateOf(IntSize.Zero) }
    var myLocation by remember { mutableStateOf<Location?>(null) }
    val currentUiSettings by rememberUpdatedState(uiSettings)
    val currentOnMapClick by rememberUpdatedState(onMapClick)

    val viewport = with(localDensity) {
        MapViewport(
            size.width, size.height, localDensity.density,
            contentPadding.calculateLeftPadding(layoutDirection).roundToPx(),
            contentPadding.calculateTopPadding().roundToPx(),
            contentPadding.calculateRightPadding(layoutDirection).roundToPx(),
            contentPadding.calculateBottomPadding().roundToPx(),
        )
    }
    val currentViewport by rememberUpdatedState(viewport)
    SideEffect {
        cameraPositionState.targetBounds = properties.latLngBoundsForCameraTarget
        if (viewport.isLaidOut) cameraPositionState.viewport = viewport
    }

    DisposableEffect(locationSource, properties.isMyLocationEnabled) {
        val source = locationSource?.takeIf { properties.isMyLocationEnabled }
        source?.activate(object : LocationSource.OnLocationChangedListener {
            override fun onLocationChanged(location: Location) {
                myLocation = location
            }
        })
        onDispose {
            source?.deactivate()
            myLocation = null
        }
    }

    // Only the colour of the base landscape geometry is used, and malformed JSON falls back to the
    // default colour, unlike the SDK, which styles roads, labels and every other feature.
    val background = remember(properties.mapStyleOptions) {
        properties.mapStyleOptions?.let { runCatching { it.backgroundColor() }.getOrNull() }?.let { Color(it) } ?: DefaultBackground
    }

    fun markerRect(entry: MarkerEntry): Pair<Offset, IntSize> {
        val bitmap = entry.icon?.bitmap(context)
        val w = bitmap?.width ?: (2 * DOT_RADIUS_DP * localDensity.density).toInt()
        val h = bitmap?.height ?: w
        val p = currentViewport.toScreen(cameraPositionState.position, entry.state.position)
        return Offset(p.x - entry.anchor.x * w, p.y - entry.anchor.y * h) to IntSize(w, h)
    }

    Box(
        modifier = modifier
            .onSizeChanged { size = it }
            .pointerInput(cameraPositionState) {
                val slop = viewConfiguration.touchSlop
                awaitEachGesture {
                    awaitFirstDown(requireUnconsumed = false)
                    var moving = false
                    var travelled = Offset.Zero
                    do {
                        val event = awaitPointerEvent()
                        val settings = currentUiSettings
                        // Only pan and pinch zoom are handled here, with no rotate, tilt or
                        // double-tap zoom, unlike the SDK.
                        val zoom = if (settings.zoomGesturesEnabled) event.calculateZoom() else 1f
                        val panAllowed = settings.scrollGesturesEnabled &&
                            (zoom == 1f || settings.scrollGesturesEnabledDuringRotateOrZoom)
                        val pan = if (panAllowed) event.calculatePan() else Offset.Zero
                        travelled += pan
                        if (!moving && (travelled.getDistance() > slop || zoom != 1f)) {
                            moving = true
                            cameraPositionState.startGesture()
                        }
                        if (moving) {
                            val centroid = event.calculateCentroid(useCurrent = true)
                            val focus = if (centroid.isSpecified) centroid else Offset(size.width / 2f, size.height / 2f)
                            cameraPositionState.gesture(pan.x, pan.y, zoom, focus.x, focus.y)
                            event.changes.forEach { if (it.positionChanged()) it.consume() }
                        }
                    } while (event.changes.any { it.pressed })
                    if (moving) cameraPositionState.endGesture()
                }
            }
            .pointerInput(cameraPositionState) {
                detectTapGestures(onTap = { tap ->
                    val hit = markers.lastOrNull { entry ->
                        val (topLeft, s) = markerRect(entry)
                        tap.x >= topLeft.x && tap.x <= topLeft.x + s.width && tap.y >= topLeft.y && tap.y <= topLeft.y + s.height
                    }
                    if (hit != null) {
                        val handled = hit.onClick(Marker(hit.state.position))
                        if (!handled) scope.launch {
                            // An unhandled marker tap only centres the camera at the current zoom,
                            // unlike the SDK, which also opens the marker's info window when it
                            // has a title.
                            cameraPositionState.animate(
                                CameraUpdateFactory.newLatLngZoom(hit.state.position, cameraPositionState.position.zoom)
                            )
                        }
                    } else if (currentViewport.isLaidOut) {
                        currentOnMapClick?.invoke(currentViewport.fromScreen(cameraPositionState.position, tap.x, tap.y))
                    }
                })
            }
            .drawBehind {
                drawRect(background)
                if (!viewport.isLaidOut) return@drawBehind
                val camera = cameraPositionState.position
                drawGrid(viewport, camera)
                myLocation?.let { loc -> drawMyLocation(viewport, camera, loc) }
                for (entry in markers) {
                    val (topLeft, s) = markerRect(entry)
                    val bitmap = entry.icon?.bitmap(context)
                    if (bitmap != null) {
                        drawImage(bitmap.asImageBitmap(), topLeft)
                    } else {
                        // A marker without an icon is drawn as a round dot, unlike the SDK's
                        // default red pin.
                        val r = s.width / 2f
                        val c = Offset(topLeft.x + r, topLeft.y + r)
                        drawCircle(Color.White, r, c)
                        drawCircle(MarkerRed, r * 0.75f, c)
                    }
                }
            },
    ) {
        CompositionLocalProvider(LocalMapMarkers provides markers) {
            content?.invoke()
        }
    }
}

private fun DrawScope.drawGrid(viewport: MapViewport, camera: com.google.android.gms.maps.model.CameraPosition) {
    val (ox, oy, step) = viewport.gridStep(camera)
    var x = ox
    while (x < size.width) { drawLine(GridColor, Offset(x, 0f), Offset(x, size.height)); x += step }
    var y = oy
    while (y < size.height) { drawLine(GridColor, Offset(0f, y), Offset(size.width, y)); y += step }
}

private fun DrawScope.drawMyLocation(viewport: MapViewport, camera: com.google.android.gms.maps.model.CameraPosition, loc: Location) {
    val p = viewport.toScreen(camera, LatLng(loc.latitude, loc.longitude))
    val c = Offset(p.x, p.y)
    if (loc.hasAccuracy()) {
        drawCircle(AccuracyColor, (loc.accuracy * viewport.pixelsPerMeter(loc.latitude, camera.zoom)).toFloat(), c)
    }
    drawCircle(Color.White, 8 * density, c)
    drawCircle(MyLocationColor, 6 * density, c)
}

private const val DOT_RADIUS_DP = 10f
private val DefaultBackground = Color(0xFFECEAE3)
private val GridColor = Color(0x30808080)
private val MarkerRed = Color(0xFFEA4335)
private val MyLocationColor = Color(0xFF4285F4)
private val AccuracyColor = Color(0x304285F4)
