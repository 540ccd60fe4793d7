/*
 * Converts between the Google Maps LatLng and the shared LatLng, copying latitude and longitude
 * unchanged.
 */
package com.quasavio.ee.map.google

import com.quasavio.ee.shared.core.domain.model.LatLng
import com.google.android.gms.maps.model.LatLng as GmsLatLng

fun GmsLatLng.toLatLng(): LatLng = LatLng(latitude, longitude)

fun LatLng.toGmsLatLng(): GmsLatLng = GmsLatLng(lat, lng)
