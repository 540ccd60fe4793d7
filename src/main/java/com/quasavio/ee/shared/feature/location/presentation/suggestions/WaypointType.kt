/*
 * Marks whether a suggestion search is for a Pick or a Drop waypoint.
 */
package com.quasavio.ee.shared.feature.location.presentation.suggestions

enum class WaypointType {
    Pick,
    Drop
}
