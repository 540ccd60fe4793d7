/*
 * Display phases of an active trip, chosen from the task's state_id.
 */
package com.quasavio.ee.business.activetrip

enum class TripState {
    RUNNING,
    IN_PLACE,
    ON_BOARD
}
