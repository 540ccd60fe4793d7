/*
 * Turns car sharing user actions into analytics events. Each method builds one CarSharingEvents
 * object from its arguments and hands it straight to the sender.
 */
package com.quasavio.ee.shared.car_sharing.domain.use_case

import com.quasavio.ee.shared.car_sharing_analytics.CarSharingEvents
import com.quasavio.ee.shared.core_analytics.AnalyticsSender

class CarSharingAnalyticsUseCase(
    private val sender: AnalyticsSender
) {

    fun sendCarOpenedEvent(
        make: String,
        model: String
    ) {
        sender.sendEvent(
            CarSharingEvents.CarOpened(make, model)
        )
    }

    fun sendStartBookingEvent(
        make: String,
        model: String
    ) {
        sender.sendEvent(
            CarSharingEvents.StartBooking(make, model)
        )
    }

    fun sendWebOpenedEvent(
        phoneNumber: String
    ) {
        // The phone number goes into the event payload unchanged.
        sender.sendEvent(
            CarSharingEvents.WebOpened(phoneNumber)
        )
    }
}
