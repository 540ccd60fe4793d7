/*
 * Collects LatLng points in one shared list and turns them into a LatLngBounds. Because the
 * builder is a singleton, call new_ first to clear points left from the previous build, then chain
 * the with calls and finish with build. hasSinglePoint and firstPoint let a caller detect a
 * one-point result before building.
 */
package com.quasavio.ee.util

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import com.quasavio.ee.latitudeOffset
import com.quasavio.ee.offset
import com.quasavio.ee.ui.util.MapUtil

object LatLngBoundsBuilder {
    /**
     * All callers share this list; only new_ clears it, and build leaves it as it is.
     */
    private val points: MutableList<LatLng> =
        ArrayList()

    fun new_(): LatLngBoundsBuilder {
        points.clear()
        return this
    }

    /**
     * Adds two points, passed through offset with 315.0 and 135.0; even with offset 0 both are
     * added, so one marker never makes hasSinglePoint true.
     */
    fun withPosition(
        position: LatLng,
        offset: Double = 0.0,
    ): LatLngBoundsBuilder {
        points.add(
            position.offset(
                offset,
                315.0,
            ),
        )
        points.add(
            position.offset(
                offset,
                135.0,
            ),
        )
        return this
    }

    fun withPositionAndLatitudeOffset(
        position: LatLng,
        offset: Double,
    ): LatLngBoundsBuilder {
        points.add(position.latitudeOffset(offset))
        points.add(position.latitudeOffset(-offset))
        return this
    }

    /**
     * A null or hidden marker adds nothing.
     */
    fun withMarkerPosition(
        marker: Marker?,
        offset: Double = 0.0,
    ): LatLngBoundsBuilder {
        if (marker != null && marker.isVisible) {
            val markerPosition: LatLng = marker.position
            return withPosition(
                markerPosition,
                offset,
            )
        }
        return this
    }

    /**
     * A null, hidden or empty polyline adds nothing; otherwise every vertex is added.
     */
    fun withPolyline(
        polyline: Polyline?,
    ): LatLngBoundsBuilder {
        if (polyline != null && polyline.isVisible) {
            val path = polyline.points
            if (path != null && path.isNotEmpty()) {
                points.addAll(path)
            }
        }
        return this
    }

    fun withPoints(
        points: List<LatLng>,
    ): LatLngBoundsBuilder {
        if (points.isNotEmpty()) {
            // The parameter shadows the field, so the field is named through the object.
            LatLngBoundsBuilder.points.addAll(points)
        }
        return this
    }

    fun hasSinglePoint(): Boolean {
        return points.size == 1
    }

    /**
     * Throws when the list is empty; after build, the order is whatever MapUtil.sort left.
     */
    fun firstPoint(): LatLng {
        return points[0]
    }

    /**
     * Returns null only when nothing was added.
     */
    fun build(): LatLngBounds? {
        return if (points.isEmpty()) {
            null
        } else {
            LatLngBoundsBuilder.toBounds(points)
        }
    }

    private fun toBounds(points: MutableList<LatLng>): LatLngBounds {
        // The comparator truncates to Int, so (10.5, 3.0) against (10.0, 3.2) gives 0.5 - (-0.2) =
        // 0.7, then 0, and the two count as equal.
        MapUtil.sort(
            points,
            Comparator { lhs: LatLng, rhs: LatLng ->
                ((lhs.latitude - rhs.latitude - (lhs.longitude - rhs.longitude)).toInt())
            },
        )
        val boundsBuilder: LatLngBounds.Builder =
            LatLngBounds.Builder()
        for (point: LatLng in points) {
            // Each point is copied into a new LatLng before it is included.
            boundsBuilder.include(LatLng(point.latitude, point.longitude))
        }
        return boundsBuilder.build()
    }
}
