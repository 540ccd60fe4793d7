package com.quasavio.ee.presentation.common.map

import com.google.android.gms.maps.GoogleMap

/**
 * GoogleMap padding is in pixels. Map controls and camera centering keep clear of it.
 */
fun MapPadding.applyToMap(map: GoogleMap) {
    map.setPadding(left, top, right, bottom)
}
