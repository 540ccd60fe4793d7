/*
 * Names four trip phases: searching for a driver, awaiting the driver, driver arrived and client
 * boarded.
 */
package com.quasavio.ee.shared.feature.trip.domain.model

enum class TripState {
    SearchingDriver,
    AwaitingDriver,
    DriverArrived,
    ClientBoarded,
}
