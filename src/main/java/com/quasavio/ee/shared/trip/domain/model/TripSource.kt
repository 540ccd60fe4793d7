/*
 * Lists where a trip came from; ScheduledTrip.editAllowed compares it against App.
 */
package com.quasavio.ee.shared.trip.domain.model

enum class TripSource {
    App,
    Dispatcher,
    Street
}
