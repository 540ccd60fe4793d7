/*
 * Holds four map insets and hands them to GoogleMap.setPadding in left, top, right, bottom order.
 */
package com.quasavio.ee.presentation.common.map

import com.google.android.gms.maps.GoogleMap

data class MapPadding(val left: Int, val top: Int, val right: Int, val bottom: Int)

fun MapPadding.applyToMap(map: GoogleMap) {
    map.setPadding(left, top, right, bottom)
}
