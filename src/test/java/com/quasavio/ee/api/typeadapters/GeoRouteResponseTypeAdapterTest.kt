/*
 * Checks GeoRouteResponseTypeAdapter.listFromEncodedPath: a three-pair encoded path gives the
 * listed points, and an empty or null path gives null.
 */
package com.quasavio.ee.api.typeadapters

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class GeoRouteResponseTypeAdapterTest {

    @Test
    fun encodedPolylineDecodesToSummedPointsAndBlankGivesNull() {
        // Each pair is a delta on the previous point at five decimals; negative deltas included.
        val points = GeoRouteResponseTypeAdapter.listFromEncodedPath("_p~iF~ps|U_ulLnnqC_mqNvxq`@")!!
        val expected = listOf(38.5 to -120.2, 40.7 to -120.95, 43.252 to -126.453)
        assertEquals(expected.size, points.size)
        // The 1e-9 tolerance allows for rounding in the summed deltas.
        expected.zip(points).forEach { (e, p) ->
            assertEquals(e.first, p.latitude, 1e-9)
            assertEquals(e.second, p.longitude, 1e-9)
        }

        assertNull(GeoRouteResponseTypeAdapter.listFromEncodedPath(""))
        assertNull(GeoRouteResponseTypeAdapter.listFromEncodedPath(null))
    }
}
