package com.quasavio.ee.trip.ui.route

/**
 * Where a waypoint row sits in the list; picks the point icon drawn at the row's start.
 */
enum class WaypointPosition {
    START,
    MIDDLE,
    END
}
