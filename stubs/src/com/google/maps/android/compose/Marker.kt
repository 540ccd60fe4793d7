// Stand-in for Maps Compose (maps-compose; it wraps the Google Maps SDK, which needs Google Play
// services): a marker inside GoogleMap's content, drawn as its icon (or a red dot) placed by its
// anchor. A tap on it calls onClick; when onClick returns false the camera centres on it.
package com.google.maps.android.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

class MarkerState(position: LatLng = LatLng(0.0, 0.0)) {
    var position: LatLng by mutableStateOf(position)
}

internal class MarkerEntry {
    var state: MarkerState by mutableStateOf(MarkerState())
    var anchor: Offset by mutableStateOf(Offset(0.5f, 1f))
    var icon: BitmapDescriptor? by mutableStateOf(null)
    var onClick: (Marker) -> Boolean = { false }
}

internal val LocalMapMarkers = staticCompositionLocalOf<SnapshotStateList<MarkerEntry>?> { null }

@Composable
fun Marker(
    state: MarkerState = remember { MarkerState() },
    anchor: Offset = Offset(0.5f, 1.0f),
    icon: BitmapDescriptor? = null,
    onClick: (Marker) -> Boolean = { false },
) {
    val markers = checkNotNull(LocalMapMarkers.current) { "Marker must be called inside the content of GoogleMap" }
    val entry = remember { MarkerEntry() }
    SideEffect {
        entry.state = state
        entry.anchor = anchor
        entry.icon = icon
        entry.onClick = onClick
    }
    DisposableEffect(markers, entry) {
        markers.add(entry)
        onDispose { markers.remove(entry) }
    }
}
