/*
 * Holds a latitude and longitude pair as doubles, compared by value.
 */
package com.quasavio.ee.shared.core.domain.model

data class LatLng(val lat: Double, val lng: Double)
